/*
 * Parcelable model of a collections result: a status string, a count string and a list of
 * OrganizeBean entries. The outer writeToParcel writes status, then count, then the list through
 * writeTypedList. The outer CREATOR reads them in that order and hands each list element to
 * OrganizeBean.CREATOR. OrganizeBean holds only strings plus a string list, and it follows the
 * same rule that its read sequence mirrors its write sequence.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class CollectionsBean implements Parcelable {

	public String status;
	/**
	 * Count is kept as a string and never parsed here, so it round-trips unchanged, including
	 * null.
	 */
	public String count;
	public ArrayList<OrganizeBean> organize;

	public static final Creator<CollectionsBean> CREATOR = new Creator<CollectionsBean>() {

		@Override
		public CollectionsBean createFromParcel(Parcel source) {
			CollectionsBean collectionsBean = new CollectionsBean();
			collectionsBean.status = source.readString();
			collectionsBean.count = source.readString();
			// Rebuilds the list by calling OrganizeBean.CREATOR for each element; a null list
			// written by writeTypedList comes back as null rather than empty.
			collectionsBean.organize = source.createTypedArrayList(OrganizeBean.CREATOR);
			return collectionsBean;
		}

		@Override
		public CollectionsBean[] newArray(int size) {
			return new CollectionsBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(count);
		dest.writeTypedList(organize);
	}

	/**
	 * Declared static so the outer CREATOR can build instances without an enclosing object; each
	 * field written in writeToParcel must be read at the same position in createFromParcel.
	 */
	public static class OrganizeBean implements Parcelable {

		public String avatar_url;
		public String name;
		public String oid;
		public String cdate;
		public String start_date;
		public String end_date;
		public String organizer;
		public String organizer_id;
		public String is_recommend;
		public String pic;
		public String diary_count;
		public String user_count;
		public String orgin_status;
		public String pic_w;
		public String pic_h;
		public String type;
		public String days;
		public String views;
		public String summary;
		public ArrayList<String> subTag;

		public static final Creator<OrganizeBean> CREATOR = new Creator<OrganizeBean>() {

			@Override
			public OrganizeBean createFromParcel(Parcel source) {
				OrganizeBean organizeBean = new OrganizeBean();
				organizeBean.avatar_url = source.readString();
				organizeBean.name = source.readString();
				organizeBean.oid = source.readString();
				organizeBean.cdate = source.readString();
				organizeBean.start_date = source.readString();
				organizeBean.end_date = source.readString();
				organizeBean.organizer = source.readString();
				organizeBean.organizer_id = source.readString();
				organizeBean.is_recommend = source.readString();
				organizeBean.pic = source.readString();
				organizeBean.diary_count = source.readString();
				organizeBean.user_count = source.readString();
				organizeBean.orgin_status = source.readString();
				organizeBean.pic_w = source.readString();
				organizeBean.pic_h = source.readString();
				organizeBean.type = source.readString();
				organizeBean.days = source.readString();
				organizeBean.views = source.readString();
				organizeBean.summary = source.readString();
				// createStringArrayList pairs with the writeStringList call at the end of
				// writeToParcel, so subTag must stay in the same position in both methods.
				organizeBean.subTag = source.createStringArrayList();
				return organizeBean;
			}

			@Override
			public OrganizeBean[] newArray(int size) {
				return new OrganizeBean[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(avatar_url);
			dest.writeString(name);
			dest.writeString(oid);
			dest.writeString(cdate);
			dest.writeString(start_date);
			dest.writeString(end_date);
			dest.writeString(organizer);
			dest.writeString(organizer_id);
			dest.writeString(is_recommend);
			dest.writeString(pic);
			dest.writeString(diary_count);
			dest.writeString(user_count);
			dest.writeString(orgin_status);
			dest.writeString(pic_w);
			dest.writeString(pic_h);
			dest.writeString(type);
			dest.writeString(days);
			dest.writeString(views);
			dest.writeString(summary);
			// Written last, so any new field added after it must also be read after subTag.
			dest.writeStringList(subTag);
		}

	}
}
