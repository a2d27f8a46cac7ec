/*
 * IM login data: the account type and app id as ints, and the signature as a string.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 登录IM所需的帐号类型、应用id和用户签名
 */
public class ImUserSig implements Serializable {
	private static final long serialVersionUID = 1L;

	public int AccountType;
	public int SdkAppId;
	public String Sig;
}
