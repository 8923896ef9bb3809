/*
 * Wraps a status code and a list of report entries, and can be parcelled. Parcelling it writes the
 * status, then the list. Each ReportsBean in turn writes its strings, its optional LkReply, and
 * its list of picture strings. LkReport's CREATOR reads the list back through ReportsBean.CREATOR.
 * Each ReportsBean reads its reply back through readParcelable.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LkReport implements Parcelable {

    public int status;

    /**
     * May be null. writeTypedList records a null list with a marker, and createTypedArrayList then
     * gives back null rather than an empty list.
     */
    public ArrayList<ReportsBean> reports;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // writeTypedList writes only each element's contents, not its class name. That is why the
        // read side has to be given ReportsBean.CREATOR explicitly.
        dest.writeTypedList(reports);
    }

    public static final Creator<LkReport> CREATOR = new Creator<LkReport>() {
        @Override
        public LkReport createFromParcel(Parcel source) {
            LkReport b = new LkReport();
            b.status = source.readInt();
            b.reports = source.createTypedArrayList(ReportsBean.CREATOR);
            return b;
        }

        @Override
        public LkReport[] newArray(int size) {
            return new LkReport[size];
        }
    };

    /**
     * One report entry: nine strings, an optional reply and a list of picture strings, parcelled
     * in that order.
     */
    public static class ReportsBean implements Parcelable {
        public String id;
        public String uid;
        public String content;
        public String report_date;
        public String app_version;
        public String device;
        public String ip;
        public String phone;
        public String case_type;
        public LkReply reply;
        public ArrayList<String> pics;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.uid);
            dest.writeString(this.content);
            dest.writeString(this.report_date);
            dest.writeString(this.app_version);
            dest.writeString(this.device);
            dest.writeString(this.ip);
            dest.writeString(this.phone);
            dest.writeString(this.case_type);
            // writeParcelable writes the class name before the reply's fields, or a null marker
            // when reply is null. This lets readParcelable recreate the reply, or return null.
            dest.writeParcelable(this.reply, flags);
            // writeStringList records a null list distinctly, so createStringArrayList returns
            // null for it rather than an empty list.
            dest.writeStringList(this.pics);
        }

        public static final Creator<ReportsBean> CREATOR = new Creator<ReportsBean>() {
            @Override
            public ReportsBean createFromParcel(Parcel source) {
                ReportsBean b = new ReportsBean();
                b.id = source.readString();
                b.uid = source.readString();
                b.content = source.readString();
                b.report_date = source.readString();
                b.app_version = source.readString();
                b.device = source.readString();
                b.ip = source.readString();
                b.phone = source.readString();
                b.case_type = source.readString();
                // LkReply's class loader is passed so that the class name stored by
                // writeParcelable can be resolved to LkReply's CREATOR.
                b.reply = source.readParcelable(LkReply.class.getClassLoader());
                b.pics = source.createStringArrayList();
                return b;
            }

            @Override
            public ReportsBean[] newArray(int size) {
                return new ReportsBean[size];
            }
        };
    }
}
