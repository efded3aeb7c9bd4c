/*
 * Root of the model types: makes them Serializable, exposes shared constants and carries a Notice
 * that stays null until set.
 */
package com.pridebex.LighthouseDA.model;

import java.io.Serializable;

/**
 * 实体基类 包含基本信息
 * 
 */
public abstract class Base implements Serializable {
	public static final String NODE_ROOT = AppGlobal.Key_CompanyName;
	public static final String UTF8 = "UTF-8";

	protected Notice MyNotice;

	public Notice getMyNotice() {
		return MyNotice;
	}

	public void setMyNotice(Notice myNotice) {
		MyNotice = myNotice;
	}
}
