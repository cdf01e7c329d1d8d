/*
 * Three public int fields, each 0 until set, with no constructor or methods.
 */
package com.lanvavik.one.bean;

public class Sleep {

	/*
           Sleep 用于存储用户睡眠数据
           @begin sleep的起始时间
           @end  sleep的结束时间
           @deepSleep 深睡的时间
	 */
	
	public int begin;
	
	public int end;
	
	public int deepSleep;
	
}
