package com.belbenex.lvke.bean;

/**
 * A like on a diary: who gave it.
 */
public class LikeBean {
	public String uid;
}
