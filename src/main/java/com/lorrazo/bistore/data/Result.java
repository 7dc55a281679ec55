/*
 * Plain holder for one parsed service reply, filled by ContentHandler.
 */
package com.lorrazo.bistore.data;

public class Result {
	public String resultMsg = null;
	public int validityTime = 0;
	public int resultCode = 0;
	public boolean authResult = false;
	public UserInfo userInfo;
}
