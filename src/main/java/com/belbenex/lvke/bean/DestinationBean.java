/*
 * Parcelable destination list result: an int status plus a list of MddsBean entries, each holding
 * the id, title and type strings. writeToParcel writes the status and then the list through
 * writeTypedList, and CREATOR reads them in the same order, rebuilding each element with
 * MddsBean.CREATOR.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 目的地
 */
public class DestinationBean implements Parcelable {


	public int status;
	public ArrayList<MddsBean> mdds;

	public static final Creator<DestinationBean> CREATOR = new Creator<DestinationBean>() {

		@Override
		public DestinationBean createFromParcel(Parcel source) {
			DestinationBean destinationBean = new DestinationBean();
			destinationBean.status = source.readInt();
			// A null mdds list written by writeTypedList comes back as null, not as an empty list.
			destinationBean.mdds = source.createTypedArrayList(MddsBean.CREATOR);
			return destinationBean;
		}

		@Override
		public DestinationBean[] newArray(int size) {
			return new DestinationBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeTypedList(mdds);
	}

	/**
	 * The three strings are written and read in the order id, title, type; both methods must keep
	 * that order.
	 */
	public static class MddsBean implements Parcelable {

		public String id;
		public String title;
		public String type;

		public static final Creator<MddsBean> CREATOR = new Creator<MddsBean>() {

			@Override
			public MddsBean createFromParcel(Parcel source) {
				MddsBean mddsBean = new MddsBean();
				mddsBean.id = source.readString();
				mddsBean.title = source.readString();
				mddsBean.type = source.readString();
				return mddsBean;
			}

			@Override
			public MddsBean[] newArray(int size) {
				return new MddsBean[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(type);
		}
	}
}
