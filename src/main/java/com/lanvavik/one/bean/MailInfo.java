/*
 * Mail settings filled from server JSON in WelcomeActivity and passed to AppUtils.saveMailConfig.
 */
package com.lanvavik.one.bean;

public class MailInfo {

	public String mailAccount;
	public String mailPassword;
	public String imap;
	public int port;
}
