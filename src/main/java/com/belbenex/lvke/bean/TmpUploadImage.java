/*
 * Holds one image queued for upload: a cache key, file name and path, an identifier, upload
 * progress and uploaded size, two coordinate pairs, address text, capture time, the source image
 * path, a show-location flag and region names. Each field has a getter and a setter. The
 * Parcelable methods flatten all eighteen values into a Parcel and rebuild a new instance from
 * them, so an object can be passed between Android components. A Parcel stores no field names, so
 * writeToParcel and createFromParcel must handle the values in exactly the same order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TmpUploadImage implements Parcelable {
	
	/**
	 * 缓存key
	 */
	private String key;

	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 照片路径
	 */
	private String path;
	/**
	 * 照片唯一标识
	 */
	private String oid;
	
	/**
	 * 照片上传进度
	 */
	private int uploadPorgress;
	
	/**
	 * 已上传大小
	 */
	private int uploadedSize;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 照片地址详情
     */
    private String address = "";
    /**
     * 拍照时间
     */
    private String creaTime = "";

    /**
     * 该图片对应的原始图片路径
     */
    private String originalPath;

    /**
     * 是否显示位置信息
     */
    private int showLocation;

    /**
     * 高德地图的纬度信息
     */
    private double amapLatitude;
    /**
     * 高德地图的经度信息
     */
    private double amapLongitude;
    /**
     * 国家
     */
    private String country;
    /**
     * 城市
     */
    private String city;
    /**
     * 地区
     */
    private String district;
    /**
     * 省份
     */
    private String province;

    public String getAddress() {
        return address;
    }

    public double getAmapLatitude() {
        return amapLatitude;
    }

    public double getAmapLongitude() {
        return amapLongitude;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreaTime() {
        return creaTime;
    }

    public String getDistrict() {
        return district;
    }

    public String getFileName() {
        return fileName;
    }

    public String getKey() {
        return key;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOid() {
        return oid;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getPath() {
        return path;
    }

    public String getProvince() {
        return province;
    }

    public int getShowLocation() {
        return showLocation;
    }

    public int getUploadPorgress() {
        return uploadPorgress;
    }

    public int getUploadedSize() {
        return uploadedSize;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmapLatitude(double amapLatitude) {
        this.amapLatitude = amapLatitude;
    }

    public void setAmapLongitude(double amapLongitude) {
        this.amapLongitude = amapLongitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreaTime(String creaTime) {
        this.creaTime = creaTime;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setShowLocation(int showLocation) {
        this.showLocation = showLocation;
    }

    public void setUploadPorgress(int uploadPorgress) {
        this.uploadPorgress = uploadPorgress;
    }

    public void setUploadedSize(int uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    /**
     * Strings start as null and numbers as zero, except address and creaTime, which start as empty
     * strings. createFromParcel calls this constructor and then sets every field through its
     * setter.
     */
    public TmpUploadImage() {

    }

    @Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor, so no special marshalling flags apply.
		return 0;
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the wire format: four strings, two doubles, three strings, an int, two
        // doubles, four strings, then two ints, for eighteen values in all. The flags argument is
        // not used.
        parcel.writeString(key);
        parcel.writeString(fileName);
        parcel.writeString(path);
        parcel.writeString(oid);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(address);
        parcel.writeString(creaTime);
        parcel.writeString(originalPath);
        parcel.writeInt(showLocation);
        parcel.writeDouble(amapLatitude);
        parcel.writeDouble(amapLongitude);
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(district);
        parcel.writeString(province);
        // Progress and uploaded size are declared near the top but are written last.
        // createFromParcel also reads them last, so moving either call on only one side would
        // shift every later read.
        parcel.writeInt(uploadPorgress);
        parcel.writeInt(uploadedSize);

    }

    /**
     * The Android framework looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<TmpUploadImage> CREATOR = new Creator<TmpUploadImage>() {

        @Override
        public TmpUploadImage createFromParcel(Parcel parcel) {
            // Each read takes the next value that writeToParcel wrote. For example, the tenth
            // read, readInt for showLocation, lines up only because exactly nine values come
            // before it on both sides: four strings, two doubles and three strings.
            TmpUploadImage image = new TmpUploadImage();
            image.setKey(parcel.readString());
            image.setFileName(parcel.readString());
            image.setPath(parcel.readString());
            image.setOid(parcel.readString());
            image.setLatitude(parcel.readDouble());
            image.setLongitude(parcel.readDouble());
            // If address or creaTime was set to null before writing, it comes back as null rather
            // than the empty-string default, because readString returns exactly what was written.
            image.setAddress(parcel.readString());
            image.setCreaTime(parcel.readString());
            image.setOriginalPath(parcel.readString());
            image.setShowLocation(parcel.readInt());
            image.setAmapLatitude(parcel.readDouble());
            image.setAmapLongitude(parcel.readDouble());
            image.setCountry(parcel.readString());
            image.setCity(parcel.readString());
            image.setDistrict(parcel.readString());
            image.setProvince(parcel.readString());
            image.setUploadPorgress(parcel.readInt());
            image.setUploadedSize(parcel.readInt());
            return image;
        }

        @Override
        public TmpUploadImage[] newArray(int i) {
            // Lets the framework allocate a typed array of the requested length; every element
            // starts as null.
            return new TmpUploadImage[i];
        }
    };
}
