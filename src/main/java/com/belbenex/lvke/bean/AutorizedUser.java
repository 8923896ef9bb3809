/*
 * Pairs an LkUser with a logTime string, both read and set through plain accessors with no checks.
 */
package com.belbenex.lvke.bean;

import com.belbenex.lvke.bean.base.LkUser;

public class AutorizedUser {

	private String logTime;
	private LkUser user;

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public LkUser getUser() {
		return user;
	}

	public void setUser(LkUser user) {
		this.user = user;
	}
}
