/*
 * Three hooks called as a load starts, succeeds or fails.
 */
package com.belbenex.lvke.utils;

/**
 * 加载（保存图片等）过程的回调
 */
public interface LoadCallback {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}
