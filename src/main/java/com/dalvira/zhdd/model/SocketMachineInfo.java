package com.dalvira.zhdd.model;

import java.io.Serializable;

public class SocketMachineInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int brightness;//亮度
	public int charge;//是否充电
	public long discsize;//硬盘总大小
	public int lightopen;//灯光是否开启
	/**
	 * Used disk space, stored as a long like discsize so sizes beyond the int range fit.
	 */
	public String macid;//MACID
	public int power;//剩余电量
	public String type;//类型
	public int update;//是否需要更新
	public long usesize;
	public String version;//版本号
	public int volume;//音量大小
	
}
