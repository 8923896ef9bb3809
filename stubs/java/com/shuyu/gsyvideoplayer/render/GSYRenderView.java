// Stand-in for GSYVideoPlayer's GSYRenderView: wraps the TextureView the player would draw into
// (nothing is decoded here), sizes it by GSYVideoType's show type and reports its surface to the
// player.
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class GSYRenderView {

    /** 播放器收到的 surface 事件 */
    public interface SurfaceListener {
        void onSurfaceAvailable(Surface surface);

        void onSurfaceSizeChanged(Surface surface, int width, int height);

        void onSurfaceDestroyed(Surface surface);
    }

    private final TextureView textureView;
    private Surface surface;

    public GSYRenderView(Context context, final SurfaceListener listener) {
        // This is always a TextView-backed TextureView, whereas the library can render through a
        // SurfaceView or GL view, chosen by GSYVideoType's render type.
        textureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                float ratio = 0;
                if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_16_9) {
                    ratio = 16f / 9f;
                } else if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_4_3) {
                    ratio = 4f / 3f;
                }
                // 按比例放进父容器；其余类型铺满
                if (ratio > 0 && width > 0 && height > 0) {
                    if (width / (float) height > ratio) {
                        width = (int) (height * ratio);
                    } else {
                        height = (int) (width / ratio);
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                listener.onSurfaceAvailable(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                listener.onSurfaceSizeChanged(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                listener.onSurfaceDestroyed(surface);
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    /** 放进播放器的 surface 容器，居中 */
    public void addTo(ViewGroup container) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(textureView, params);
    }

    public void setRotation(float rotation) {
        textureView.setRotation(rotation);
    }

    public void requestLayout() {
        textureView.requestLayout();
    }

    public int getWidth() {
        return textureView.getWidth();
    }

    public int getHeight() {
        return textureView.getHeight();
    }

    public void setTransform(Matrix transform) {
        textureView.setTransform(transform);
    }

    public void invalidate() {
        textureView.invalidate();
    }
}
