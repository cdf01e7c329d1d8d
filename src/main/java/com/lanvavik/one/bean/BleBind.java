/*
 * Serializable holder for an account number, a device id, a MAC address and an int status.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class BleBind implements Serializable {

	private static final long serialVersionUID = 4545287905552265905L;
	public String accountNumber;
	public String devId;
	public String macAddess;
	public int status;
	
}
