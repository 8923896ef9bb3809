package com.belbenex.lvke.utils;

import android.media.ExifInterface;

import com.belbenex.lvke.bean.TmpUploadImage;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传文件的命名和照片信息
 */
public class FileUtils {

    /**
     * OSS 对象名："<name>_<毫秒时间><4位随机数><suffix>"，e.g. getFileName("1024", "") gives
     * "1024_16900000000005831". The random part keeps names apart within the same millisecond.
     */
    public static String getFileName(String name, String suffix) {
        int random = (int) ((Math.random() * 9 + 1) * 1000);
        return name + "_" + System.currentTimeMillis() + random + suffix;
    }

    /**
     * 照片的 OSS 对象名：getFileName(name, 原图扩展名)，e.g. ("1024_2", "/sdcard/DCIM/a.JPG") gives
     * "1024_2_<time><random>.JPG". A path without an extension gets ".jpg".
     */
    public static String buildFileName(String name, String path) {
        String extension = ".jpg";
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            extension = path.substring(dot);
        }
        return getFileName(name, extension);
    }

    /**
     * 游记封面的 OSS 对象名："<dir>/<uid>_<travelId>_<time><random>.jpg". dir is the OssDir the
     * token request returned; an empty dir puts the object at the bucket root.
     */
    public static String buildObjectName(String dir, String uid, String travelId) {
        String prefix = dir == null ? "" : dir;
        if (!"".equals(prefix) && !prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        return prefix + getFileName(uid + "_" + travelId, ".jpg");
    }

    /**
     * 读取照片的 EXIF：位置（经纬度，没有时为 0）和拍摄时间（"yyyy-MM-dd HH:mm:ss"，没有时为 null）。
     * The key is the path, so a geocoding result can find the image again.
     */
    public static TmpUploadImage createTmpImage(String path) {
        TmpUploadImage image = new TmpUploadImage();
        image.setKey(path);
        image.setPath(path);
        image.setCreaTime(null);
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                image.setLatitude(latLong[0]);
                image.setLongitude(latLong[1]);
            }
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime);
                image.setCreaTime(TimeUtils.formatTime(date.getTime()));
            }
        } catch (IOException | ParseException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 坐标的文字形式，type 1 经度 (E/W)，2 纬度 (N/S)，e.g. (116.39745, 1) gives "116.3975°E".
     */
    public static String formatCoordinate(double value, int type) {
        String direction;
        if (type == 1) {
            direction = value < 0 ? "W" : "E";
        } else {
            direction = value < 0 ? "S" : "N";
        }
        return String.format(Locale.US, "%.4f°%s", Math.abs(value), direction);
    }

    /**
     * 文件的最后修改时间，格式同 TimeUtils.formatTime。A missing file gives the epoch (0).
     */
    public static String getLastModifiedTime(File file) {
        return TimeUtils.formatTime(file.lastModified());
    }
}
