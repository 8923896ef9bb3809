/*
 * Draws index strings stacked in equal-height cells and turns the touch position into one of them.
 * dispatchTouchEvent returns true without calling super while there are letters. It maps the
 * finger's y to a cell, and on each change of cell it updates chosen, calls the listener and shows
 * the letter in the optional TextView; onDraw highlights that cell. Release or cancel clears
 * chosen and hides the TextView.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表右侧的字母索引条：竖排显示索引字母，手指按到或滑过某个字母时回调该字母，
 * 并在 setTextView 给定的 TextView 中放大显示
 */
public class SideBar extends View {
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#3399FF");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so nothing is drawn or reported until setIndexText is called; the given list
     * is kept by reference.
     */
    private List<String> indexText = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /** 当前按着的字母位置，-1 为没有按着 */
    private int chosen = -1;

    public SideBar(Context context) {
        super(context);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // 12 sp is converted to pixels, so the letters follow the font size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /** 设置索引字母 */
    public void setIndexText(List<String> indexText) {
        this.indexText = indexText;
        // A new list may be shorter, so the old highlight is dropped.
        chosen = -1;
        invalidate();
    }

    /** 设置按下字母时居中显示该字母的 TextView */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexText.isEmpty()) {
            return;
        }
        // 每个字母平分高度，在各自的格子里水平、垂直居中
        float cellHeight = (float) getHeight() / indexText.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // top is negative and bottom positive, so the glyph box is centred in the cell; e.g. a
        // cell of 40 with top -11 and bottom 3 puts the baseline 24 px into the cell.
        float baselineOffset = (cellHeight - metrics.bottom - metrics.top) / 2;
        for (int i = 0; i < indexText.size(); i++) {
            String letter = indexText.get(i);
            paint.setColor(i == chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            paint.setFakeBoldText(i == chosen);
            float x = (getWidth() - paint.measureText(letter)) / 2;
            canvas.drawText(letter, x, cellHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (indexText.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // Truncated toward zero: with 26 letters on 520 px, y = 130 gives 6.5, so cell 6. A y past
        // the bottom gives 26 or more, which the range check ignores.
        int position = (int) (event.getY() / getHeight() * indexText.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Back to -1 so the next press reports its letter again, even if it is the same
                // letter.
                chosen = -1;
                invalidate();
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // 按下或滑到了另一个字母
                if (position != chosen && position >= 0 && position < indexText.size()) {
                    String letter = indexText.get(position);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letter);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    chosen = position;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * 按到的字母改变时的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
