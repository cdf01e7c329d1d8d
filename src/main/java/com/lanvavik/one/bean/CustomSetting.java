/*
 * Holds ten per-event vibration counts as public int fields, set all at once by the only
 * constructor and then read or written one at a time through accessor pairs. Several accessor
 * names differ from the field they touch: lowPowe goes through the Pair methods, weiXin through
 * WebChat, schedule through Cal, EMS through Message, clock through Alarm and Normal through
 * NormalShowTime. When tracing a value, search by field name. The accessors pass values straight
 * through with no range checks.
 */
package com.lanvavik.one.bean;

public class CustomSetting {

	/**
	 * These 0 initialisers are always replaced, because the only constructor assigns all ten
	 * fields.
	 */
	public int vibrationNumber_phone = 0;
	public int vibrationNumber_EMS = 0;
	public int vibrationNumber_mail = 0;
	public int vibrationNumber_schedule = 0;
	/**
	 * Read and written through getPairShakeTimes and setPairShakeTimes, whose names do not match
	 * this field.
	 */
	public int vibrationNumber_lowPowe = 0;
	public int vibrationNumber_breakOff = 0;
	public int vibrationNumber_weiXin = 0;
	public int vibrationNumber_qq = 0;
	public int vibrationNumber_clock = 0;
	/**
	 * Unlike the other nine fields, this one is paired with methods named for a show time rather
	 * than shake times.
	 */
	public int vibrationNumber_Normal = 0;

	/**
	 * Arguments follow field declaration order, from phone first to Normal last; because all ten
	 * are ints, a swapped pair still compiles. There is no no-argument constructor, so every
	 * instance must supply all ten values.
	 */
	public CustomSetting(int vibrationNumber_phone,
			int vibrationNumber_EMS, int vibrationNumber_mail,
			int vibrationNumber_schedule, int vibrationNumber_lowPowe,
			int vibrationNumber_breakOff, int vibrationNumber_weiXin,
			int vibrationNumber_qq, int vibrationNumber_clock,
			int vibrationNumber_Normal) {
		this.vibrationNumber_phone = vibrationNumber_phone;
		this.vibrationNumber_EMS = vibrationNumber_EMS;
		this.vibrationNumber_mail = vibrationNumber_mail;
		this.vibrationNumber_schedule = vibrationNumber_schedule;
		this.vibrationNumber_lowPowe = vibrationNumber_lowPowe;
		this.vibrationNumber_breakOff = vibrationNumber_breakOff;
		this.vibrationNumber_weiXin = vibrationNumber_weiXin;
		this.vibrationNumber_qq = vibrationNumber_qq;
		this.vibrationNumber_clock = vibrationNumber_clock;
		this.vibrationNumber_Normal = vibrationNumber_Normal;
	}

	/**
	 * @return the vibrationNumber_phone
	 */
	public int getPhoneShakeTimes() {
		return vibrationNumber_phone;
	}

	/**
	 * @return the vibrationNumber_EMS
	 */
	public int getMessageShakeTimes() {
		return vibrationNumber_EMS;
	}

	/**
	 * @return the vibrationNumber_mail
	 */
	public int getMailShakeTimes() {
		return vibrationNumber_mail;
	}

	/**
	 * @return the vibrationNumber_schedule
	 */
	public int getCalShakeTimes() {
		return vibrationNumber_schedule;
	}

	/**
	 * @return the vibrationNumber_lowPowe
	 */
	public int getPairShakeTimes() {
		return vibrationNumber_lowPowe;
	}

	/**
	 * @return the vibrationNumber_breakOff
	 */
	public int getDisconnectShakeTimes() {
		return vibrationNumber_breakOff;
	}

	/**
	 * @return the vibrationNumber_weiXin
	 */
	public int getWebChatShakeTimes() {
		return vibrationNumber_weiXin;
	}

	/**
	 * @return the vibrationNumber_qq
	 */
	public int getQQShakeTimes() {
		return vibrationNumber_qq;
	}

	/**
	 * @return the vibrationNumber_clock
	 */
	public int getAlarmShakeTimes() {
		return vibrationNumber_clock;
	}

	/**
	 * @return the vibrationNumber_Normal
	 */
	public int getNormalShowTime() {
		return vibrationNumber_Normal;
	}

	/**
	 * @param shakeTime the vibrationNumber_phone to set
	 */
	public void setPhoneShakeTimes(int shakeTime) {
		// Any int is accepted, including zero and negatives, and the public field can also be
		// written directly without these setters.
		vibrationNumber_phone = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_EMS to set
	 */
	public void setMessageShakeTimes(int shakeTime) {
		vibrationNumber_EMS = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_mail to set
	 */
	public void setMailShakeTimes(int shakeTime) {
		vibrationNumber_mail = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_schedule to set
	 */
	public void setCalShakeTimes(int shakeTime) {
		vibrationNumber_schedule = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_lowPowe to set
	 */
	public void setPairShakeTimes(int shakeTime) {
		vibrationNumber_lowPowe = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_breakOff to set
	 */
	public void setDisconnectShakeTimes(int shakeTime) {
		vibrationNumber_breakOff = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_weiXin to set
	 */
	public void setWebChatShakeTimes(int shakeTime) {
		vibrationNumber_weiXin = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_qq to set
	 */
	public void setQQShakeTimes(int shakeTime) {
		vibrationNumber_qq = shakeTime;
	}

	/**
	 * @param shakeTime the vibrationNumber_clock to set
	 */
	public void setAlarmShakeTimes(int shakeTime) {
		vibrationNumber_clock = shakeTime;
	}

	/**
	 * @param showTime the vibrationNumber_Normal to set
	 */
	public void setNormalShowTime(int showTime) {
		vibrationNumber_Normal = showTime;
	}
	
	
}
