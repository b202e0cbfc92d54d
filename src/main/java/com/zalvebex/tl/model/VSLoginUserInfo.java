/*
 * Holds a user's account record, with each private field reached through a get/set pair; unknown
 * JSON properties are ignored when it is parsed. Every string field starts as an empty string
 * except nickname, which starts null.
 */
package com.zalvebex.tl.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * User account information related definitions and operations
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class VSLoginUserInfo 
{

	private int 		id;
	private String 	username = "";
	private String  nickname ;
	private String 	password = "";
	private String 	sGUID = "";
	private String  phoneNO = "";
	private String  personname = "";
	private String companyname  = "";
	private String companyaddr = "";

	/**
	 * id has no initializer, so it is 0 until set.
	 */
	public int 		getId() 							{return id; 			}
	public void 	setId(int id) 						{this.id = id; 			}

	public String 	getUsername() 						{return username; 		}
	public void 	setUsername(String username) 		{this.username = username; }
	public String	getnickname()						{return nickname;		}
	public void	setnickname(String nickname)			{this.nickname = nickname;	}
	public String	getPassword() 						{return password; 		}
	public void 	setPassword(String password) 		{this.password = password; }
	public String 	getGUID() 							{return sGUID; 			}
	public void 	setGUID(String guid) 				{this.sGUID = guid; 		}

	public String 	getphoneNO() 						{return phoneNO; 		}
	public void 	setphoneNO(String NO) 				{this.phoneNO = NO; 		}

	public String 	getpersonname() 					{return personname; 	}
	public void 	setpersonname(String name) 			{this.personname = name; 	}

	public String 	getcompanyname() 					{return companyname; 	}
	public void 	setcompanyname(String name) 		{this.companyname = name; }

	public String 	getcompanyaddr() 					{return companyaddr; 	}
	public void 	setcompanyaddr(String addr) 		{this.companyaddr = addr; }

	/**
	 * Copies id, username, phone, person and company fields but sets password to an empty string,
	 * leaves nickname null and the GUID empty, so the copy never carries the password.
	 */
	@Override
	public VSLoginUserInfo clone() 
	{
		VSLoginUserInfo retObj = new VSLoginUserInfo();
		retObj.id = this.id;
		retObj.username = this.username;
		retObj.password = "";
		retObj.phoneNO = this.phoneNO;
		retObj.personname = this.personname;
		retObj.companyaddr = this.companyaddr;
		retObj.companyname = this.companyname;
		return retObj;
	}
	/**
	 * Leaves out password, GUID and nickname, so logging this object does not print the password.
	 */
	@Override
	public String toString() {
		return "userinfo [id=" + id + ", username=" + username
				+ ", phoneNO=" + phoneNO
				+ ", personname=" + personname + ", companyaddr=" + companyaddr
				+ ", companyname=" + companyname + "]";
	}
	
}
