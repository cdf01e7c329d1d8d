/*
 * Holds one alarm as it moves between the alarm table and the alarm screen. The constructor
 * unpacks the stored allType into the separate type and switch fields, and getAllType packs them
 * back for storage. The day flags are kept as plain ints, which the toggle listeners set to 1 or
 * 0.
 */
package com.lanvavik.one.bean;

/**
 * One band alarm: time, the seven day flags (enable_one is bit 6 of the band's flag byte,
 * enable_seven bit 0), type (smart, bit 7) and the on/off switch. allType packs type and switch
 * for storage: bit 1 = type, bit 0 = off, so 0 is a plain alarm that is on.
 */
public class Alarm {

	private int hour;
	private int minute;
	private int enable_one;
	private int enable_two;
	private int enable_three;
	private int enable_four;
	private int enable_five;
	private int enable_six;
	private int enable_seven;
	private int type;
	private boolean enable;

	/**
	 * Hour, minute and the day flags are stored exactly as passed; no range check is made on any
	 * of them.
	 */
	public Alarm(int hour, int minute, int enable_one, int enable_two, int enable_three,
			int enable_four, int enable_five, int enable_six, int enable_seven, int allType) {
		this.hour = hour;
		this.minute = minute;
		this.enable_one = enable_one;
		this.enable_two = enable_two;
		this.enable_three = enable_three;
		this.enable_four = enable_four;
		this.enable_five = enable_five;
		this.enable_six = enable_six;
		this.enable_seven = enable_seven;
		// Only bits 1 and 0 of allType are read and higher bits are dropped; for example, allType
		// 3 gives type 1 with enable false (off).
		this.type = (allType >> 1) & 1;
		this.enable = (allType & 1) == 0;
	}

	public int getAllType() {
		// This is the inverse of the constructor's unpacking: type 1 and enabled gives 2, while
		// type 1 and disabled gives 3.
		return (type << 1) | (enable ? 0 : 1);
	}

	/** True when "h:m" (unpadded) is this alarm's time. */
	public boolean isSame(String time) {
		// Neither field is zero-padded, so an alarm at 7:05 matches "7:5" but not "7:05".
		return (hour + ":" + minute).equals(time);
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getEnable_one() {
		return enable_one;
	}

	public void setEnable_one(int enable_one) {
		this.enable_one = enable_one;
	}

	public int getEnable_two() {
		return enable_two;
	}

	public void setEnable_two(int enable_two) {
		this.enable_two = enable_two;
	}

	public int getEnable_three() {
		return enable_three;
	}

	public void setEnable_three(int enable_three) {
		this.enable_three = enable_three;
	}

	public int getEnable_four() {
		return enable_four;
	}

	public void setEnable_four(int enable_four) {
		this.enable_four = enable_four;
	}

	public int getEnable_five() {
		return enable_five;
	}

	public void setEnable_five(int enable_five) {
		this.enable_five = enable_five;
	}

	public int getEnable_six() {
		return enable_six;
	}

	public void setEnable_six(int enable_six) {
		this.enable_six = enable_six;
	}

	public int getEnable_seven() {
		return enable_seven;
	}

	public void setEnable_seven(int enable_seven) {
		this.enable_seven = enable_seven;
	}

	@Override
	public String toString() {
		return "Alarm [hour=" + hour + ", minute=" + minute + ", enable_one=" + enable_one
				+ ", enable_two=" + enable_two + ", enable_three=" + enable_three
				+ ", enable_four=" + enable_four + ", enable_five=" + enable_five
				+ ", enable_six=" + enable_six + ", enable_seven=" + enable_seven
				+ ", type=" + type + ", enable=" + enable + "]";
	}
}
