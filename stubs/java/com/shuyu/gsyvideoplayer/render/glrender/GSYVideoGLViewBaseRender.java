// Stand-in for GSYVideoPlayer's GL render base class, which its render-error callback
// (GSYVideoGLRenderErrorListener) receives. The stand-in player renders no GL, so nothing creates
// one and the callback reads no member of it.
package com.shuyu.gsyvideoplayer.render.glrender;

public abstract class GSYVideoGLViewBaseRender {
}
