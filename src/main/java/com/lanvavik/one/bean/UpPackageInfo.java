/*
 * Serializable update details made of a version string, an upgrade type code and a status value.
 */
package com.lanvavik.one.bean;

import java.io.Serializable;

public class UpPackageInfo implements Serializable {

	private static final long serialVersionUID = 7234721796126763289L;
	public String versionNumber;// 版本号
	public int upgradeType;// 升级类型
	public int status;// 状态值
}
