/*
 * Holds one travel-note entry as public fields, with a getter and setter for most of them, and
 * implements Parcelable so an entry can be passed between Android components. The Parcelable
 * contract links writeToParcel to CREATOR.createFromParcel. Both walk the same 34 fields in one
 * fixed order, with three ints between the strings. Two getters add behaviour. getContent turns a
 * null content into an empty string. getId falls back to did and stores that value in id.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryBean implements Parcelable {
    /** 旧版用于评论的游记id */
    public String id;
    /** 新的用于评论的游记id */
    public String did;
    /** 用户id */
    public String uid;
    /**
     * Concatenating int 0 with "" gives the string "0", so a new instance starts with oid "0"
     * rather than null. createFromParcel replaces it with whatever was written, which can be null.
     */
    public String oid=0+"";

    /** 游记中的旅行名称 */
    public String travelname;
    /** 地点经度 */
    public String longitude;
    /** 地点纬度 */
    public String latitude;
    /** 用户nickname */
    public String username;
    /** 游记内容 */
    public String content;
    /** 游记所在日期 */
    public String date_flag;
    /** 游记日期(数据库) */
    public String create_at;
    /** 创建时间 */
    public String create_at_org;
    /** 头像URL */
    public String avatar_url;
    /** 评论数 */
    public String comments;
    /** 喜欢数 */
    public String favorites;
    /** 喜欢节点Id */
    public String ilike;
    /** 喜欢数 */
    public String like;
    /** 地点名称 */
    public String location;
    /** 经纬度 */
    public String lnglat;
    /** 游记类型 */
    public String note_type;

    /** 视频地址 */
    public String mp4_url;

    /** 当前用户是否点赞 */
    public int isliked;
    /**
     * Like isliked and is_followed, this is a primitive int. It reads 0 when never set, and it is
     * parcelled with writeInt/readInt rather than as a string.
     */
    public int show_location;

    /** 是否关注 */
    public int is_followed;

    /**
     * The picture, time, city and key fields from here on are written after the three ints. Both
     * sides of the parcel code must keep them in that tail position.
     */
    public String pic_small;
    /** 图片缩略图path */
    public String pic_thumbnail;

    /** 中文日期时间 */
    public String zh_time;
    /** 本地日期时间 */
    public String local_time;
    /** 本地地点 */
    public String local_city;

    /**
     * note_key is the last value written and read in the parcel. A new field appended after it on
     * both sides leaves the existing positions unchanged.
     */
    public String note_key;

    /** 宽度 */
    public String pic_w;
    /** 高度 */
    public String pic_h;
    /**
     * These two fields are declared last but are the first two values written to the parcel, ahead
     * of pic_w and pic_h.
     */
    public String pic_phone_org;
    public String pic_phone_616;

    public String getAvatar_url() {
        return avatar_url;
    }
    public String getComments() {
        return comments;
    }
    /**
     * Unlike the other getters, this one never returns null. A missing content comes back as "",
     * so callers can call String methods on it directly.
     */
    public String getContent() {
        if(content == null) return "";
        return content;
    }
    public String getCreate_at() {
        return create_at;
    }
    public String getCreate_at_org() {
        return create_at_org;
    }
    public String getDate_flag() {
        return date_flag;
    }
    public String getDid() {
        return did;
    }
    public String getFavorites() {
        return favorites;
    }
    /**
     * When id is null, did is copied into the id field itself. Later direct reads of id and later
     * writeToParcel calls then see the did value. If both are null, null is returned. A non-null
     * empty id is kept as is.
     */
    public String getId() {
        // 旧版id为空时改用did
        if (id == null) {
            id = did;
        }
        return id;
    }
    public String getIlike() {
        return ilike;
    }
    public int getIs_followed() {
        return is_followed;
    }
    public int getIsliked() {
        return isliked;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLike() {
        return like;
    }
    public String getLnglat() {
        return lnglat;
    }
    public String getLocal_city() {
        return local_city;
    }
    public String getLocal_time() {
        return local_time;
    }
    public String getLocation() {
        return location;
    }
    public String getLongitude() {
        return longitude;
    }
    public String getMp4_url() {
        return mp4_url;
    }
    public String getNote_key() {
        return note_key;
    }
    public String getNote_type() {
        return note_type;
    }
    public String getOid() {
        return oid;
    }
    public String getPic_h() {
        return pic_h;
    }
    public String getPic_phone_616() {
        return pic_phone_616;
    }
    public String getPic_phone_org() {
        return pic_phone_org;
    }
    public String getPic_small() {
        return pic_small;
    }
    public String getPic_thumbnail() {
        return pic_thumbnail;
    }
    public String getPic_w() {
        return pic_w;
    }
    public int getShow_location() {
        return show_location;
    }
    public String getTravelname() {
        return travelname;
    }
    public String getUid() {
        return uid;
    }
    public String getUsername() {
        return username;
    }
    public String getZh_time() {
        return zh_time;
    }
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }
    public void setCreate_at_org(String create_at_org) {
        this.create_at_org = create_at_org;
    }
    public void setDate_flag(String date_flag) {
        this.date_flag = date_flag;
    }
    public void setDid(String did) {
        this.did = did;
    }
    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIlike(String ilike) {
        this.ilike = ilike;
    }
    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }
    public void setIsliked(int isliked) {
        this.isliked = isliked;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLike(String like) {
        this.like = like;
    }
    public void setLnglat(String lnglat) {
        this.lnglat = lnglat;
    }
    public void setLocal_city(String local_city) {
        this.local_city = local_city;
    }
    public void setLocal_time(String local_time) {
        this.local_time = local_time;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }
    public void setNote_key(String note_key) {
        this.note_key = note_key;
    }
    public void setNote_type(String note_type) {
        this.note_type = note_type;
    }
    public void setOid(String oid) {
        this.oid = oid;
    }
    public void setPic_h(String pic_h) {
        this.pic_h = pic_h;
    }
    public void setPic_phone_616(String pic_phone_616) {
        this.pic_phone_616 = pic_phone_616;
    }
    public void setPic_phone_org(String pic_phone_org) {
        this.pic_phone_org = pic_phone_org;
    }
    public void setPic_small(String pic_small) {
        this.pic_small = pic_small;
    }
    public void setPic_thumbnail(String pic_thumbnail) {
        this.pic_thumbnail = pic_thumbnail;
    }
    public void setPic_w(String pic_w) {
        this.pic_w = pic_w;
    }
    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }
    public void setTravelname(String travelname) {
        this.travelname = travelname;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setZh_time(String zh_time) {
        this.zh_time = zh_time;
    }
    @Override
    public String toString() {
        // Builds a one-line debug string by reading fields directly, not through getters, so id
        // shows null unless getId has already copied did into it. The string leaves out lnglat,
        // the three int flags and the fields declared after them.
        return "DiaryBean [pic_phone_org=" + pic_phone_org + ", pic_phone_616=" + pic_phone_616
                + ", pic_w=" + pic_w + ", pic_h=" + pic_h + ", id=" + id + ", did=" + did
                + ", uid=" + uid + ", oid=" + oid + ", travelname=" + travelname
                + ", longitude=" + longitude + ", latitude=" + latitude + ", username=" + username
                + ", content=" + content + ", date_flag=" + date_flag + ", create_at="
                + create_at + ", create_at_org=" + create_at_org + ", avatar_url=" + avatar_url
                + ", comments=" + comments + ", favorites=" + favorites + ", ilike=" + ilike
                + ", like=" + like + ", location=" + location + ", google_static_map=" + note_type
                + ", mp4_url=" + mp4_url + "]";
    }
    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, with no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format. It runs four picture fields, then ids and text
        // through mp4_url, then the three ints, then five more strings. createFromParcel must read
        // in exactly this sequence, or every later field is shifted.
        dest.writeString(pic_phone_org);
        dest.writeString(pic_phone_616);
        dest.writeString(pic_w);
        dest.writeString(pic_h);
        // Writes the raw id field rather than getId(), so a null id goes into the parcel as null
        // unless getId was called beforehand.
        dest.writeString(id);
        dest.writeString(did);
        dest.writeString(uid);
        dest.writeString(oid);
        dest.writeString(travelname);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(username);
        dest.writeString(content);
        dest.writeString(date_flag);
        dest.writeString(create_at);
        dest.writeString(create_at_org);
        dest.writeString(avatar_url);
        dest.writeString(comments);
        dest.writeString(favorites);
        dest.writeString(ilike);
        dest.writeString(like);
        dest.writeString(location);
        dest.writeString(lnglat);
        dest.writeString(note_type);
        dest.writeString(mp4_url);
        // These three ints sit between string values. Each must be read back with readInt at the
        // same position. Reading one as a string would misalign every field after it.
        dest.writeInt(isliked);
        dest.writeInt(show_location);
        dest.writeInt(is_followed);
        dest.writeString(pic_small);
        dest.writeString(pic_thumbnail);
        dest.writeString(zh_time);
        dest.writeString(local_time);
        dest.writeString(local_city);
        dest.writeString(note_key);
    }
    /**
     * Android looks up this static CREATOR field to rebuild a DiaryBean from a parcel, and to make
     * typed arrays of it.
     */
    public static final Creator<DiaryBean> CREATOR = new Creator<DiaryBean>() {
        @Override
        public DiaryBean createFromParcel(Parcel source) {
            // The field initializer sets oid to "0" here, but the read for that position replaces
            // it before the instance is returned.
            DiaryBean d = new DiaryBean();
            d.pic_phone_org = source.readString();
            d.pic_phone_616 = source.readString();
            d.pic_w = source.readString();
            d.pic_h = source.readString();
            // id is restored verbatim. A null written by writeToParcel stays null until getId
            // applies the did fallback.
            d.id = source.readString();
            d.did = source.readString();
            d.uid = source.readString();
            d.oid = source.readString();
            d.travelname = source.readString();
            d.longitude = source.readString();
            d.latitude = source.readString();
            d.username = source.readString();
            d.content = source.readString();
            d.date_flag = source.readString();
            d.create_at = source.readString();
            d.create_at_org = source.readString();
            d.avatar_url = source.readString();
            d.comments = source.readString();
            d.favorites = source.readString();
            d.ilike = source.readString();
            d.like = source.readString();
            d.location = source.readString();
            d.lnglat = source.readString();
            d.note_type = source.readString();
            d.mp4_url = source.readString();
            // The reads mirror the three writeInt calls, in the same order: isliked,
            // show_location, is_followed.
            d.isliked = source.readInt();
            d.show_location = source.readInt();
            d.is_followed = source.readInt();
            d.pic_small = source.readString();
            d.pic_thumbnail = source.readString();
            d.zh_time = source.readString();
            d.local_time = source.readString();
            d.local_city = source.readString();
            d.note_key = source.readString();
            return d;
        }
        @Override
        public DiaryBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new DiaryBean[size];
        }
    };
}
