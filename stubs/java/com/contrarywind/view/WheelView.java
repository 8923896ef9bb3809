// Stand-in for Android-PickerView's WheelView: a plain view that keeps the adapter's items and the
// current index, draws the current row between two divider lines with its neighbours above and
// below, and moves the index by dragging or by tapping a neighbour row. No fling animation.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP
    }

    // 当前行上下各显示的行数
    private static final int HALF_ROWS = 2;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic = true;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private int gravity = Gravity.CENTER;
    private float lineSpacingMultiplier = 1.6f;
    private String label;
    private boolean centerLabel = true;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    private float downY;
    private int downItem;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(0xFF2A2A2A);
        outPaint.setColor(0xFFA8A8A8);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = clampIndex(currentItem);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = clampIndex(currentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    /** 字号，单位 sp */
    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clampIndex(int index) {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private float rowHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    private String textAt(int index, boolean center) {
        Object item = adapter.getItem(index);
        String text = item == null ? "" : item.toString();
        if (label != null && (center || !centerLabel)) {
            text = text + label;
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(rowHeight() * (HALF_ROWS * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        int width = getSuggestedMinimumWidth();
        for (int i = 0; i < itemCount(); i++) {
            width = Math.max(width, (int) Math.ceil(centerPaint.measureText(textAt(i, true))));
        }
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerTop = (getHeight() - row) / 2f;
        int count = itemCount();

        // Rows are drawn flat and all at one size, unlike the library's WheelView, which bends its
        // rows as on a turning drum.
        for (int offset = -HALF_ROWS; offset <= HALF_ROWS; offset++) {
            int index = currentItem + offset;
            if (count == 0) {
                break;
            }
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            boolean center = offset == 0;
            Paint paint = center ? centerPaint : outPaint;
            String text = textAt(index, center);
            float textWidth = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float top = centerTop + offset * row;
            float baseline = top + (row - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            canvas.drawText(text, x, baseline, paint);
        }

        // 当前行上下的分隔线
        dividerPaint.setColor(dividerColor);
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP && count > 0) {
            float textWidth = centerPaint.measureText(textAt(currentItem, true));
            left = Math.max(0, (getWidth() - textWidth) / 2f - row / 2f);
            right = Math.min(getWidth(), (getWidth() + textWidth) / 2f + row / 2f);
        }
        canvas.drawLine(left, centerTop, right, centerTop, dividerPaint);
        canvas.drawLine(left, centerTop + row, right, centerTop + row, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getY();
                if (Math.abs(dy) > row / 2f) {
                    dragged = true;
                }
                if (dragged) {
                    // The index jumps one whole row for each row height dragged, with nothing
                    // drawn between rows, and no listener is told of the change. The library
                    // scrolls the rows continuously under the finger, then settles and reports the
                    // selected item to its OnItemSelectedListener.
                    setCurrentItem(downItem + Math.round(dy / row));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // 点击上下的行：把该行移到中间
                    float centerTop = (getHeight() - row) / 2f;
                    int offset = (int) Math.floor((event.getY() - centerTop) / row);
                    setCurrentItem(currentItem + offset);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
