package com.belbenex.lvke.util;

/**
 * What ImageUtil.displayImage shows: the picture at url, its longer side at most size dp. type is
 * kept as the caller gives it (the avatar screen passes 2).
 */
public class CoverImageOptions {

	public int type;
	public float size;
	public String url;

	public CoverImageOptions(float size, String url) {
		this(0, size, url);
	}

	public CoverImageOptions(int type, float size, String url) {
		this.type = type;
		this.size = size;
		this.url = url;
	}
}
