// Stand-in for the GL render item that GSYVideoPlayer's render-error callback
// (com.shuyu.gsyvideoplayer.render.view.callback.b_2) receives. The stand-in player renders no GL,
// so nothing creates one and the callback reads no member of it.
package video.render.core.gl.base;

public abstract class RenderItem {
}
