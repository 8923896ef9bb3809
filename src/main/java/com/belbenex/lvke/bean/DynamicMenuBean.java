/*
 * Describes one entry of an extension menu used when editing a post: an icon path, a title, a
 * subtitle, a type and a count. It can be parcelled. The fields are private and reached through
 * getters and setters. The CREATOR rebuilds an instance by assigning them directly, in the same
 * order writeToParcel uses.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑动态扩展菜单目录
 */
public class DynamicMenuBean implements Parcelable{

	/**图标路径*/
	private String imagePath;
	/**菜单名称*/
	private String menuTitle;
	/**子菜单名称*/
	private String menuSubTitle;
	/**动态类型*/
	private int dynamicType;
	/**动态数量*/
	private int dynamicCount;

	public int getDynamicCount() {
		return dynamicCount;
	}
	public int getDynamicType() {
		return dynamicType;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getMenuSubTitle() {
		return menuSubTitle;
	}
	public String getMenuTitle() {
		return menuTitle;
	}
	public void setDynamicCount(int dynamicCount) {
		this.dynamicCount = dynamicCount;
	}
	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setMenuSubTitle(String menuSubTitle) {
		this.menuSubTitle = menuSubTitle;
	}
	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel layout is three strings (icon path, title, subtitle) followed by two ints
		// (type, count). createFromParcel must read them in this order.
		dest.writeString(imagePath);
		dest.writeString(menuTitle);
		dest.writeString(menuSubTitle);
		dest.writeInt(dynamicType);
		dest.writeInt(dynamicCount);
	}
	public static final Creator<DynamicMenuBean> CREATOR = new Creator<DynamicMenuBean>() {
		@Override
		public DynamicMenuBean createFromParcel(Parcel in) {
			// The anonymous CREATOR is nested in this class, so it can set the private fields
			// directly on a fresh instance without going through the setters.
			DynamicMenuBean mSetMenuInfo = new DynamicMenuBean();
			mSetMenuInfo.imagePath = in.readString();
			mSetMenuInfo.menuTitle = in.readString();
			mSetMenuInfo.menuSubTitle = in.readString();
			mSetMenuInfo.dynamicType = in.readInt();
			mSetMenuInfo.dynamicCount = in.readInt();
			return mSetMenuInfo;
		}
		@Override
		public DynamicMenuBean[] newArray(int size) {
			// Returns a null-filled array of the given size, as the Parcelable contract expects.
			return new DynamicMenuBean[size];
		}
	};
}
