/*
 * Parcelable detail response holding a status string, a version string and one nested TravelBean.
 * The outer writeToParcel writes the two strings and then travel via writeParcelable. The outer
 * CREATOR reads them back in that order and resolves the nested object with TravelBean's class
 * loader. TravelBean holds fifteen public string fields, each with a getter and setter, and its
 * own CREATOR and writeToParcel walk those fields in one shared order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailTopicsBean implements Parcelable {

	public String status;
	public String version;
	public TravelBean travel;

	public static final Creator<DetailTopicsBean> CREATOR = new Creator<DetailTopicsBean>() {

		@Override
		public DetailTopicsBean createFromParcel(Parcel source) {
			DetailTopicsBean detailTopicsBean = new DetailTopicsBean();
			detailTopicsBean.status = source.readString();
			detailTopicsBean.version = source.readString();
			// writeParcelable records the concrete class name before the contents, so
			// readParcelable needs a class loader that can load TravelBean; a null travel is
			// written as a null marker and comes back as null.
			detailTopicsBean.travel = source.readParcelable(TravelBean.class.getClassLoader());
			return detailTopicsBean;
		}

		@Override
		public DetailTopicsBean[] newArray(int size) {
			return new DetailTopicsBean[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(version);
		// The caller's flags are passed on unchanged to the nested TravelBean write.
		dest.writeParcelable(travel, flags);
	}


	/**
	 * Its fields are public and also have accessors, but the parcel code reads and assigns the
	 * fields directly, so renaming an accessor does not affect parceling.
	 */
	public static class TravelBean implements Parcelable {

		public String id;
		public String title;
		public String author_id;
		public String author_name;
		public String cover;
		public String travel_des;
		public String pic_suffix;
		public String music;
		public String autoView_width;
		public String has_video;
		public String xihuan_cnt;
		public String read_cnt;
		public String cmt_cnt;
		public String is_collect;
		public String is_like;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAuthor_id() {
			return author_id;
		}

		public void setAuthor_id(String author_id) {
			this.author_id = author_id;
		}

		public String getAuthor_name() {
			return author_name;
		}

		public void setAuthor_name(String author_name) {
			this.author_name = author_name;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getTravel_des() {
			return travel_des;
		}

		public void setTravel_des(String travel_des) {
			this.travel_des = travel_des;
		}

		public String getPic_suffix() {
			return pic_suffix;
		}

		public void setPic_suffix(String pic_suffix) {
			this.pic_suffix = pic_suffix;
		}

		public String getMusic() {
			return music;
		}

		public void setMusic(String music) {
			this.music = music;
		}

		public String getAutoView_width() {
			return autoView_width;
		}

		public void setAutoView_width(String autoView_width) {
			this.autoView_width = autoView_width;
		}

		public String getHas_video() {
			return has_video;
		}

		public void setHas_video(String has_video) {
			this.has_video = has_video;
		}

		public String getXihuan_cnt() {
			return xihuan_cnt;
		}

		public void setXihuan_cnt(String xihuan_cnt) {
			this.xihuan_cnt = xihuan_cnt;
		}

		public String getRead_cnt() {
			return read_cnt;
		}

		public void setRead_cnt(String read_cnt) {
			this.read_cnt = read_cnt;
		}

		public String getCmt_cnt() {
			return cmt_cnt;
		}

		public void setCmt_cnt(String cmt_cnt) {
			this.cmt_cnt = cmt_cnt;
		}

		public String getIs_collect() {
			return is_collect;
		}

		public void setIs_collect(String is_collect) {
			this.is_collect = is_collect;
		}

		public String getIs_like() {
			return is_like;
		}

		public void setIs_like(String is_like) {
			this.is_like = is_like;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Being static, this field can sit after the instance methods without effect. Its fifteen
		 * readString calls must line up one for one with the fifteen writeString calls below.
		 * Because every field is a string, swapping two lines would silently exchange values
		 * instead of failing.
		 */
		public static final Creator<TravelBean> CREATOR = new Creator<TravelBean>() {

			@Override
			public TravelBean createFromParcel(Parcel source) {
				TravelBean travelBean = new TravelBean();
				travelBean.id = source.readString();
				travelBean.title = source.readString();
				travelBean.author_id = source.readString();
				travelBean.author_name = source.readString();
				travelBean.cover = source.readString();
				travelBean.travel_des = source.readString();
				travelBean.pic_suffix = source.readString();
				travelBean.music = source.readString();
				travelBean.autoView_width = source.readString();
				travelBean.has_video = source.readString();
				travelBean.xihuan_cnt = source.readString();
				travelBean.read_cnt = source.readString();
				travelBean.cmt_cnt = source.readString();
				travelBean.is_collect = source.readString();
				travelBean.is_like = source.readString();
				return travelBean;
			}

			@Override
			public TravelBean[] newArray(int size) {
				return new TravelBean[size];
			}

		};

		/**
		 * Any field added to TravelBean must be written here and read in createFromParcel at the
		 * same position.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(author_id);
			dest.writeString(author_name);
			dest.writeString(cover);
			dest.writeString(travel_des);
			dest.writeString(pic_suffix);
			dest.writeString(music);
			dest.writeString(autoView_width);
			dest.writeString(has_video);
			dest.writeString(xihuan_cnt);
			dest.writeString(read_cnt);
			dest.writeString(cmt_cnt);
			dest.writeString(is_collect);
			dest.writeString(is_like);
		}
	}
}
