/*
 * Plain record of one activity segment, made of start and end minutes, a type and an exType, and
 * walking and running step and calorie counts, all public ints that default to 0.
 */
package com.lanvavik.one.bean;

public class ActivityLine{

	/*
           ActivityLine  用于存储用户运动信息
           @startMin 运动开始时间
           @endMin 运动结束时间
           @type 运动类型
           @exNum  运动步数
           @exCal  消耗卡路里
           @exRunNum   跑步步数
           @exRunCal   跑步卡路里
	*/
	
	public int startMin=0;
	public int endMin=0;
	public int type=0;
	
	public int exType=0;
	public int exNum=0;
	public int exCal=0;
	
	public int exRunNum=0;
	public int exRunCal=0;
	
	public ActivityLine() {
		
	}
	
	public ActivityLine(int startMin,int endMin,int type,int exType,int exNum,int exCal,int exRunNum,int exRunCal){
		this.startMin=startMin;
		this.endMin=endMin;
		this.type=type;
		this.exType=exType;
		this.exNum=exNum;
		this.exCal=exCal;
		this.exRunNum=exRunNum;
		this.exRunCal=exRunCal;
	}
	
	/**
	 * The text lists only the first six fields; exRunNum and exRunCal do not appear in it.
	 */
	@Override
	public String toString() {
		return "ActivityLine [startMin=" + startMin + ", endMin=" + endMin
				+ ", type=" + type 
				+ ", exType=" + exType + ", exNum=" + exNum 
				+ ", exCal=" + exCal 
				+ "]";
	}
	
}
