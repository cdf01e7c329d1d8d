/*
 * Serializable holder pairing one image URL string with an int status code.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class ImageUrl implements Serializable {

	private static final long serialVersionUID = 9210405350001316131L;
	public String imageUrl;
	public int status;
}
