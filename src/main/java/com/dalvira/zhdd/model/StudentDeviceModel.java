/*
 * Serializable teacher–machine pairing with nickname, timestamp strings, the nested LeMachine and
 * an isChecked selection flag.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class StudentDeviceModel implements Serializable {
	
	public int id;
	public String teacher_id;
	public String machine_id;
	public String nick_name;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public LeMachine machine;
	
	public boolean isChecked;//是否选中
	

}
