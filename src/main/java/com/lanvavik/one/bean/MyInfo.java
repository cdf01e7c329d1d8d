/*
 * Holds the user's profile as plain public fields that other code reads and writes directly; for
 * example, the avatar threads read imageUrl. It is Serializable, so the whole object can be passed
 * around in serialized form.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

/**
 * The signed-in user's profile. Height is metres and weight kilograms, both as text; age holds
 * the birth date "yyyy.MM.dd"; sex 1 male, 2 female; heightType 1 metric, 2 feet.
 */
public class MyInfo implements Serializable {

	/**
	 * The serial version is fixed, so serialized copies stay readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 9210405350001316131L;
	public String accountNumber;
	public String nickname;
	public String height;
	public String bodyWeight;
	public String age;
	public int sex;
	public int status;
	public String imageUrl;
	public int heightType;
	public String productNumber;
	public String macAddress;

	/**
	 * Stores every argument as given; no format check is made on the text values such as height,
	 * bodyWeight or age.
	 */
	public MyInfo(String accountNumber, String nickname, String height, String bodyWeight,
			String age, int sex, int status, String imageUrl, int heightType,
			String productNumber, String macAddress) {
		this.accountNumber = accountNumber;
		this.nickname = nickname;
		this.height = height;
		this.bodyWeight = bodyWeight;
		this.age = age;
		this.sex = sex;
		this.status = status;
		this.imageUrl = imageUrl;
		this.heightType = heightType;
		this.productNumber = productNumber;
		this.macAddress = macAddress;
	}
}
