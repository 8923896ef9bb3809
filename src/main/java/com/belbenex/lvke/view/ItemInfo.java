/*
 * Plain holder of three strings, url, name and remark, each set and read through its own setter
 * and getter with no checks.
 */
package com.belbenex.lvke.view;

public class ItemInfo
{
	private String url;
	private String name;
	private String remark;

	public String getUrl()
	{
		return url;
	}

	public String getName()
	{
		return name;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
