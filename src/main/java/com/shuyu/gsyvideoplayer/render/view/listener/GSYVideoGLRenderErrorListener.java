package com.shuyu.gsyvideoplayer.render.view.listener;

import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;

public interface GSYVideoGLRenderErrorListener {
    /**
     * Single-method callback that receives the GL render, the error text, the error code and
     * whether the error came from changing the render effect.
     */
    void onError(GSYVideoGLViewBaseRender render, String error, int code, boolean byChangedRenderError);
}
