package com.shuyu.gsyvideoplayer.render.view.callback;

import video.render.core.gl.base.RenderItem;

public interface b_2 {
    /**
     * Single-method callback that receives a render item, a key id, an int event and a boolean
     * flag.
     */
    void a(RenderItem item, String keyId, int event, boolean flag);
}
