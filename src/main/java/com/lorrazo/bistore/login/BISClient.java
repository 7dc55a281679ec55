/*
 * Front end for login, uid validation and logout. Each call stamps the current time and builds a
 * fresh ServiceClient, with appID-timestamp as its identity and appSecret plus timestamp as its
 * signing input, then delegates the request. Set address, appID and appSecret before calling.
 */
package com.lorrazo.bistore.login;

import com.lorrazo.bistore.data.Result;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BISClient {
	/**
	 * 标识
	 */
	private String appID;
	/**
	 * 密码
	 */
	private String appSecret;
	/**
	 * 地址
	 */
	private String address;
	
	private String timestamp;
	
	/**
	 * 设置地址
	 * @param address 地址
	 */
	public void setAddress(String address){
		this.address = address;
		if(address != null && (address.lastIndexOf("/") + 1  == address.length())){
			this.address = address.substring(0, address.lastIndexOf("/"));
		}
	}
	
	/**
	 * 设置标识
	 * @param appID 标识
	 */
	public void setAppID(String appID){
		this.appID = appID;
	}
	
	/**
	 * 设置appSecret
	 * @param appSecret
	 */
	public void setAppSecret(String appSecret){
		this.appSecret = appSecret;
	}
	
	/**
	 * 生成时间戳
	 */
	public void genTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		timestamp = df.format(new Date());
	}
		
	public Result login (String username, String password, String uid) throws Exception {
		// Must run first, because the next line reads the shared timestamp field.
		genTimestamp();
		
		ServiceClient client = new ServiceClient(address, appID+"-"+timestamp, appSecret+timestamp);
		return client.login(username, password, uid);
	}
	
	public Result validateUid (String uid) throws Exception {
		genTimestamp();
		
		ServiceClient client = new ServiceClient(address, appID+"-"+timestamp, appSecret+timestamp);
		return client.validateUid(uid);
	}

	public Result logout (String uid) throws Exception {
		genTimestamp();
		
		ServiceClient client = new ServiceClient(address, appID+"-"+timestamp, appSecret+timestamp);
		return client.logout(uid);
	}
}
