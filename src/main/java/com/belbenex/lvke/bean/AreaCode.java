/*
 * Plain holder for one area code entry: an integer code plus the strings en, locale and zh, each
 * read and written through a getter and setter with no validation.
 */
package com.belbenex.lvke.bean;

public class AreaCode {

	private int code;
	private String en;
	private String locale;
	private String zh;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}


}
