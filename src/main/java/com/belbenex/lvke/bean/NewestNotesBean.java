package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries a status code and a list of note summaries, both parcelled. NotesBean holds eleven
 * string fields and one int like-flag, and writes them in declaration order. The outer CREATOR
 * rebuilds the list by passing NotesBean.CREATOR to createTypedArrayList. The two writeToParcel
 * methods and the two CREATORs must therefore stay in step.
 */
public class NewestNotesBean implements Parcelable {
	/** 状态码 */
	public int status;
	/**
	 * Can be null. A null list survives a parcel round trip as null, not as an empty list.
	 */
	public ArrayList<NotesBean> notes;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.status);
		// Only the element contents are written, without class names. The read side supplies
		// NotesBean.CREATOR to rebuild each entry.
		dest.writeTypedList(notes);
	}

	public static final Creator<NewestNotesBean> CREATOR = new Creator<NewestNotesBean>() {
		@Override
		public NewestNotesBean createFromParcel(Parcel source) {
			NewestNotesBean b = new NewestNotesBean();
			b.status = source.readInt();
			// Reads the list back in the same position it was written, right after the status int.
			b.notes = source.createTypedArrayList(NotesBean.CREATOR);
			return b;
		}
		@Override
		public NewestNotesBean[] newArray(int size) {
			return new NewestNotesBean[size];
		}
	};

	/**
	 * Summary of one note: eleven strings followed by the int isliked. Counts and picture sizes
	 * are kept as strings here.
	 */
	public static class NotesBean implements Parcelable {
		public String id;
		public String tmp_tid;
		public String pic;
		public String content;
		public String xihuan_cnt;
		public String uid;
		public String username;
		public String avatar;
		public String notes_cnt;
		public String pic_w;
		public String pic_h;
		/**
		 * isliked is the only int in the entry and the last value in its parcel layout. It reads 0
		 * when unset.
		 */
		public int isliked;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.tmp_tid);
			dest.writeString(this.pic);
			dest.writeString(this.content);
			dest.writeString(this.xihuan_cnt);
			dest.writeString(this.uid);
			dest.writeString(this.username);
			dest.writeString(this.avatar);
			dest.writeString(this.notes_cnt);
			dest.writeString(this.pic_w);
			dest.writeString(this.pic_h);
			dest.writeInt(this.isliked);
		}

		/**
		 * Parcelable.Creator and the shorter Creator used elsewhere are the same nested interface.
		 * The qualified name changes nothing.
		 */
		public static final Parcelable.Creator<NotesBean> CREATOR = new Parcelable.Creator<NotesBean>() {
			@Override
			public NotesBean createFromParcel(Parcel source) {
				NotesBean b = new NotesBean();
				b.id = source.readString();
				b.tmp_tid = source.readString();
				b.pic = source.readString();
				b.content = source.readString();
				b.xihuan_cnt = source.readString();
				b.uid = source.readString();
				b.username = source.readString();
				b.avatar = source.readString();
				b.notes_cnt = source.readString();
				b.pic_w = source.readString();
				b.pic_h = source.readString();
				b.isliked = source.readInt();
				return b;
			}
			@Override
			public NotesBean[] newArray(int size) {
				return new NotesBean[size];
			}
		};
	}
}
