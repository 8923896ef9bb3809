/*
 * Groups a list of NotesBean entries with a TravelInfoBean header, the status and is_followed ints
 * and a uid string, and moves the whole tree through Android Parcels. The outer writeToParcel
 * writes its own scalars and hands travel_info and each note to the nested types, which then write
 * their own fields. Parcel stores values by position only, so each writer and its CREATOR must
 * agree field for field. Fields are public and set directly, no method checks them, and any object
 * field may be null after reading.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotesByTmpIdBean implements Parcelable {

    public int status;
    /**
     * A null travel_info is written as a null marker by writeParcelable, and readParcelable then
     * returns null for it.
     */
    public TravelInfoBean travel_info;

    public int is_followed;

    public String uid;

    /**
     * A null list comes back as null, not as an empty list, because writeTypedList writes a length
     * of -1 for null and createTypedArrayList returns null for it.
     */
    public ArrayList<NotesBean> notes;

    /**
     * writeParcelable also records this class's name, and readParcelable uses that name with the
     * given class loader to find the CREATOR below.
     */
    public static class TravelInfoBean implements Parcelable {

        public String travel_name;
        public String oid;

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.travel_name);
            dest.writeString(this.oid);
        }

        /**
         * Parcel finds this field by reflection, so it must stay public, static, final and named
         * CREATOR.
         */
        public static final Creator<TravelInfoBean> CREATOR = new Creator<TravelInfoBean>() {
            @Override
            public TravelInfoBean createFromParcel(Parcel source) {
                TravelInfoBean travelInfoBean = new TravelInfoBean();
                // Reads must follow the write order exactly, because both values are strings:
                // reading oid first would silently swap the two values without any error.
                travelInfoBean.travel_name  = source.readString();
                travelInfoBean.oid = source.readString();
                return travelInfoBean;
            }

            @Override
            public TravelInfoBean[] newArray(int size) {
                return new TravelInfoBean[size];
            }
        };

    }

    /**
     * Every field is a String, so counts, picture sizes and coordinates travel as text, and
     * whoever reads them must parse them.
     */
    public static class NotesBean implements Parcelable {

        //id	笔记id
        //tmp_tid	所属手帐id
        //pic	笔记大图
        //thumbnail_pic	笔记小图
        //content	笔记内容
        //xihuan_cnt	点赞人数
        //note_type	笔记类型 0:图片 1:视频
        //uid	用户id
        //username	用户名
        //avatar	用户头像
        //latitude	纬度
        //longitude	经度
        //location	地点
        //create_at	创建时间

        public String id;
        public String tmp_tid;
        public String pic;
        public String thumbnail_pic;
        public String content;
        public String xihuan_cnt;
        public String note_type;
        public String mp4_url;
        public String uid;
        public String username;
        public String avatar;
        public String notes_cnt;
        public String pic_w;
        public String pic_h;
        public String location;
        public String longitude;
        public String latitude;
        public String create_at;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in declaration order, and createFromParcel reads the same 18
            // strings in the same order. A new field must go at the same position in both methods.
            dest.writeString(this.id);
            dest.writeString(this.tmp_tid);
            dest.writeString(this.pic);
            dest.writeString(this.thumbnail_pic);
            dest.writeString(this.content);
            dest.writeString(this.xihuan_cnt);
            dest.writeString(this.note_type);
            dest.writeString(this.mp4_url);
            dest.writeString(this.uid);
            dest.writeString(this.username);
            dest.writeString(this.avatar);
            dest.writeString(this.notes_cnt);
            dest.writeString(this.pic_w);
            dest.writeString(this.pic_h);
            dest.writeString(this.location);
            dest.writeString(this.longitude);
            dest.writeString(this.latitude);
            dest.writeString(this.create_at);
        }

        public static final Creator<NotesBean> CREATOR = new Creator<NotesBean>() {
            @Override
            public NotesBean createFromParcel(Parcel source) {
                NotesBean notesBean = new NotesBean();
                notesBean.id = source.readString();
                notesBean.tmp_tid = source.readString();
                notesBean.pic = source.readString();
                notesBean.thumbnail_pic = source.readString();
                notesBean.content = source.readString();
                notesBean.xihuan_cnt = source.readString();
                notesBean.note_type = source.readString();
                notesBean.mp4_url = source.readString();
                notesBean.uid = source.readString();
                notesBean.username = source.readString();
                notesBean.avatar = source.readString();
                notesBean.notes_cnt = source.readString();
                notesBean.pic_w = source.readString();
                notesBean.pic_h = source.readString();
                notesBean.location = source.readString();
                notesBean.longitude = source.readString();
                notesBean.latitude = source.readString();
                notesBean.create_at = source.readString();
                return notesBean;
            }

            @Override
            public NotesBean[] newArray(int size) {
                return new NotesBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: status, travel_info with its class name, is_followed, uid, then the notes list
        // with a length prefix. createFromParcel reads them in this exact order.
        dest.writeInt(this.status);
        dest.writeParcelable(this.travel_info, flags);
        dest.writeInt(this.is_followed);
        dest.writeString(this.uid);
        // writeTypedList writes each element without its class name, so the reader must name
        // NotesBean.CREATOR. For that reason any subclass instance would come back as a plain
        // NotesBean.
        dest.writeTypedList(this.notes);
    }

    public static final Creator<NotesByTmpIdBean> CREATOR = new Creator<NotesByTmpIdBean>() {
        @Override
        public NotesByTmpIdBean createFromParcel(Parcel source) {
            NotesByTmpIdBean notesByTmpIdBean = new NotesByTmpIdBean();
            notesByTmpIdBean.status = source.readInt();
            // Passing a class loader lets readParcelable resolve the class name stored in the
            // parcel when the default loader cannot see app classes.
            notesByTmpIdBean.travel_info = source.readParcelable(TravelInfoBean.class.getClassLoader());
            notesByTmpIdBean.is_followed = source.readInt();
            notesByTmpIdBean.uid = source.readString();
            notesByTmpIdBean.notes = source.createTypedArrayList(NotesBean.CREATOR);
            return notesByTmpIdBean;
        }

        @Override
        public NotesByTmpIdBean[] newArray(int size) {
            // Parcel calls newArray when it has to build a typed array of these objects.
            return new NotesByTmpIdBean[size];
        }
    };
}
