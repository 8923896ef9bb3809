// Stand-in for AMap's TextureMapView: a plain view drawing its AMap's markers and lines over a flat
// background (no tiles), panned by dragging, markers tapped (a tap off them clicks the view), zoom
// buttons when UiSettings asks. The camera is kept across onSaveInstanceState / onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a one-finger drag moves the map here, with no pinch, double-tap or fling as in AMap, so the
 * zoom changes only through the buttons or camera updates.
 */
public class TextureMapView extends FrameLayout {

    private final AMap map;
    private final LinearLayout zoomControls;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float density;

    private float lastX;
    private float lastY;
    private boolean dragging;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEAF0E6);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        map = new AMap(this);

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1));
        zoomControls.addView(zoomButton(context, "−", -1));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM);
        params.setMargins(0, 0, (int) (8 * density), (int) (8 * density));
        addView(zoomControls, params);
    }

    private TextView zoomButton(Context context, String text, final int step) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(Color.DKGRAY);
        int size = (int) (36 * density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(v -> map.setCamera(map.getTarget(), map.getZoom() + step));
        return button;
    }

    void onUiSettingsChanged() {
        zoomControls.setVisibility(map.getUiSettings().isZoomControlsEnabled() ? VISIBLE : GONE);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera_zoom")) {
            map.setCamera(new LatLng(savedInstanceState.getDouble("amap_camera_lat"),
                    savedInstanceState.getDouble("amap_camera_lng")), savedInstanceState.getFloat("amap_camera_zoom"));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap_camera_lat", map.getTarget().latitude);
        outState.putDouble("amap_camera_lng", map.getTarget().longitude);
        outState.putFloat("amap_camera_zoom", map.getZoom());
    }

    public void onResume() {
        // Only redraws, since there is no map engine here to resume.
        invalidate();
    }

    public void onPause() {
        // Only ends a drag in progress, since there is no rendering here to stop.
        dragging = false;
    }

    public void onDestroy() {
        // Only drops the markers and lines, and afterwards the view and its map keep working,
        // unlike AMap, whose map is released here.
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.onSizeKnown();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline polyline : map.getPolylines()) {
            PolylineOptions options = polyline.getOptions();
            if (options.getPoints().size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < options.getPoints().size(); i++) {
                float[] p = map.toScreen(options.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            linePaint.setColor(options.getColor());
            linePaint.setStrokeWidth(options.getWidth());
            linePaint.setPathEffect(options.isDottedLine()
                    ? new DashPathEffect(new float[]{options.getWidth() * 2, options.getWidth() * 1.5f}, 0) : null);
            canvas.drawPath(path, linePaint);
        }
        // 选中的标记最后画，在最上层
        List<Marker> ordered = new ArrayList<>(map.getMarkers());
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                ordered.remove(marker);
                ordered.add(marker);
            }
        }
        for (Marker marker : ordered) {
            drawMarker(canvas, marker);
        }
    }

    /** 标记图的位置：底边中点对准坐标；选中时放大 1.3 倍 */
    private float[] markerRect(Marker marker) {
        float[] p = map.toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon().getBitmap();
        float width = bitmap != null ? bitmap.getWidth() : 22 * density;
        float height = bitmap != null ? bitmap.getHeight() : 32 * density;
        if (marker.isInfoWindowShown()) {
            width *= 1.3f;
            height *= 1.3f;
        }
        return new float[]{p[0] - width / 2, p[1] - height, p[0] + width / 2, p[1]};
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        float[] r = markerRect(marker);
        BitmapDescriptor icon = marker.getIcon();
        if (icon.getBitmap() != null) {
            canvas.drawBitmap(icon.getBitmap(), null, new android.graphics.RectF(r[0], r[1], r[2], r[3]), null);
            return;
        }
        // 默认图钉：圆头加尖角，颜色取色相
        float cx = (r[0] + r[2]) / 2;
        float radius = (r[2] - r[0]) / 2;
        pinPaint.setStyle(Paint.Style.FILL);
        pinPaint.setColor(Color.HSVToColor(new float[]{icon.getHue(), 0.85f, 0.9f}));
        Path pin = new Path();
        pin.moveTo(cx, r[3]);
        pin.lineTo(cx - radius * 0.7f, r[1] + radius * 1.4f);
        pin.lineTo(cx + radius * 0.7f, r[1] + radius * 1.4f);
        pin.close();
        canvas.drawPath(pin, pinPaint);
        canvas.drawCircle(cx, r[1] + radius, radius, pinPaint);
        pinPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r[1] + radius, radius * 0.4f, pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer's position is read, so a second finger neither zooms nor rotates
        // the map as it would in AMap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                double[] c = map.toWorld(map.getTarget(), map.getZoom());
                map.setCamera(map.fromWorld(c[0] - dx, c[1] - dy, map.getZoom()), map.getZoom());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker hit = markerAt(event.getX(), event.getY());
                    // 点中标记不算点地图
                    if (hit != null) {
                        map.onMarkerTapped(hit);
                    } else {
                        performClick();
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** 最上层（最后画的）先命中 */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.getMarkers();
        Marker hit = null;
        for (Marker marker : markers) {
            float[] r = markerRect(marker);
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
                if (hit == null || !hit.isInfoWindowShown()) {
                    hit = marker;
                }
            }
        }
        return hit;
    }
}
