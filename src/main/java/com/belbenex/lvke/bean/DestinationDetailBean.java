/*
 * Parcelable destination detail result: int count, int status and a list of this file's own
 * OrganizeBean entries. The outer writeToParcel writes count, then status, then the list, and the
 * outer CREATOR reads them back in that order, using the nested OrganizeBean.CREATOR for each
 * element. The nested class holds only strings plus a string list, and its read order mirrors its
 * write order field for field.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DestinationDetailBean implements Parcelable {

	public int count;
	public int status;
	public ArrayList<OrganizeBean> organize;

	public static final Creator<DestinationDetailBean> CREATOR = new Creator<DestinationDetailBean>() {

		@Override
		public DestinationDetailBean createFromParcel(Parcel source) {
			DestinationDetailBean detailBean = new DestinationDetailBean();
			detailBean.count = source.readInt();
			detailBean.status = source.readInt();
			// OrganizeBean here resolves to this file's nested class, not the one in
			// CollectionsBean, so the element layout must match the writeToParcel below.
			detailBean.organize = source.createTypedArrayList(OrganizeBean.CREATOR);
			return detailBean;
		}

		@Override
		public DestinationDetailBean[] newArray(int size) {
			return new DestinationDetailBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Count comes before status, and the read side follows that order; swapping the two ints
		// would still read without error but exchange their values.
		dest.writeInt(count);
		dest.writeInt(status);
		dest.writeTypedList(organize);
	}

	/**
	 * Not interchangeable with CollectionsBean.OrganizeBean: it carries tag where that class has
	 * type, and it writes views before days, so a parcel from one cannot be read with the other's
	 * CREATOR.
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
		public String tag;
		public String views;
		public String days;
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
				organizeBean.tag = source.readString();
				organizeBean.views = source.readString();
				organizeBean.days = source.readString();
				organizeBean.summary = source.readString();
				// subTag is read last to match the writeStringList call at the end of
				// writeToParcel.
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
			// tag, views and days are written in this order, and createFromParcel must read them
			// in the same order.
			dest.writeString(tag);
			dest.writeString(views);
			dest.writeString(days);
			dest.writeString(summary);
			dest.writeStringList(subTag);
		}

	}
}
