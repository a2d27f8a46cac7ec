package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * The member as the server answers it; id is the phone number, which is also the IM identity.
 */
public class LeUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;//手机号
	public String sno;
	public String nickname;//昵称
	public String callname;//称谓
	public String avatar;//头像
	public String token;
	public String platform;
	public LeMachine machine;//绑定的设备
}
