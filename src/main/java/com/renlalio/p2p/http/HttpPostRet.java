/*
 * Carries one HTTP exchange's outcome: the response body text in json and a Set-Cookie value in
 * cookie. Jackson skips unknown properties when mapping into it, and toString renders both fields
 * in one bracketed line.
 */
package com.renlalio.p2p.http;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HttpPostRet implements Serializable{

	private static final long serialVersionUID = 1122335724185349899L;
	public String json;
    public String cookie;
   
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("httppostret [json=");
        builder.append(json);
        builder.append(", cookie=");
        builder.append(cookie);
        builder.append("]");
        return builder.toString();
    }

    
}
