/*
 * Wraps a list of ZYShowObjectParams for JSON binding. objlist is null until it is assigned or
 * read, and unknown JSON keys are ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowScheduleParams
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowScheduleParams implements Serializable
{
	private static final long serialVersionUID = -8427943086116027863L;

	//objlist
	public ArrayList<ZYShowObjectParams> objlist;
	
	@Override
	public String toString() {
		return "ZYShowScheduleParams [, objlist="
				+ objlist +  "]";
	}
}
