// Stand-in for AMap's search AMapException: an error with AMap's message; CODE_AMAP_SUCCESS is
// the result code of a successful search.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
