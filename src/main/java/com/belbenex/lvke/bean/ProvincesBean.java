/*
 * Carries one province entry: name, code and type strings, a pic string and the int has_note.
 * These are exposed both as public fields and through getters and setters that do no checking. It
 * implements Parcelable so entries can be passed between Android components, and writeToParcel and
 * the CREATOR must keep the same five-field order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvincesBean implements Parcelable {

    /**
     * province_name : 北京市
     * province_code : 110000
     * province_type : 0
     * has_note : 0
     */

    public String province_name;
    public String province_code;
    public String province_type;
    public String pic;
    /**
     * has_note is the only int, so it goes through writeInt and readInt. It can never be null, and
     * an unset value reads back as 0.
     */
    public int has_note;

    public int getHas_note() {
        return has_note;
    }

    public String getPic() {
        return pic;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getProvince_type() {
        return province_type;
    }

    public void setHas_note(int has_note) {
        this.has_note = has_note;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setProvince_type(String province_type) {
        this.province_type = province_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: name, code, type, pic, then has_note. The CREATOR reads them one for one in the
        // same order.
        dest.writeString(this.province_name);
        dest.writeString(this.province_code);
        dest.writeString(this.province_type);
        dest.writeString(this.pic);
        dest.writeInt(this.has_note);
    }

    public static final Creator<ProvincesBean> CREATOR = new Creator<ProvincesBean>() {
        @Override
        public ProvincesBean createFromParcel(Parcel source) {
            // Any other read order would silently move strings between fields. Reading has_note
            // before pic would also read the wrong bytes as the int.
            ProvincesBean hotProvincesBean = new ProvincesBean();
            hotProvincesBean.province_name = source.readString();
            hotProvincesBean.province_code = source.readString();
            hotProvincesBean.province_type = source.readString();
            hotProvincesBean.pic = source.readString();
            hotProvincesBean.has_note = source.readInt();
            return hotProvincesBean;
        }

        @Override
        public ProvincesBean[] newArray(int size) {
            return new ProvincesBean[size];
        }
    };
}
