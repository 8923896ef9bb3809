package com.belbenex.lvke.utils;

import java.io.File;

public class FileUtils2 {

    /**
     * 文件的最后修改时间，格式同 TimeUtils.formatTime。A missing file gives the epoch (0).
     */
    public static String getLastModifiedTime(File file) {
        return TimeUtils.formatTime(file.lastModified());
    }
}
