package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * The bound device and the baby it belongs to; id is the device's MAC.
 */
public class LeMachine implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;//MAC
	public String name;//宝宝名字
	public String avatar;//宝宝头像
	public String dob;//生日
	public String created_at;//绑定时间 yyyy-MM-dd HH:mm:ss
	public String ip;//设备服务器 host:port
	public String version;//版本号
	public String height;
	public String weight;
	public int gender;//0:女 1:男
	public int marker;//1:IM 2:socket
	public int power;//电量
	public int volume;//音量
	public String usesize;//已用空间
	public String discsize;//总空间
	public Activate activate;//激活信息

	public static class Activate implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean is_expired;//是否过期
		public String expired_at;//有效期至
	}
}
