/*
 * User fields copied from the reply's userInfo JSON object by ContentHandler.
 */
package com.lorrazo.bistore.data;

public class UserInfo {
	public String username = null;
	public String realName = null;
	public String dept = null;
	public String mstrid = null;
	public String loginTime;
}
