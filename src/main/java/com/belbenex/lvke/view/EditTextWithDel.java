/*
 * Edit field that shows a search icon on the left and, while it holds text, a delete icon on the
 * right; tapping near the right edge empties it. initView loads both icons, registers a watcher
 * that refreshes the compound drawables after every edit, and sets them once for the starting
 * text. onTouchEvent checks where a tap lands against the view's on-screen rectangle.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.belbenex.lvke.R;

public class EditTextWithDel extends AppCompatEditText
{
    private Drawable searchIcon;
    private Drawable deleteIcon;

    public EditTextWithDel(Context context)
    {
        super(context);
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        searchIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_search, null);
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_delete_gray, null);
        this.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                EditTextWithDel.this.updateDrawables();
            }
        });
        // The watcher is added after the super constructor has already applied any text from
        // attributes, so this call sets the icons for that starting text.
        updateDrawables();
    }

    private void updateDrawables()
    {
        // Empty text gets only the search icon; any character adds the delete icon at the right.
        if (this.length() < 1)
            this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        else
            this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, deleteIcon, null);
    }


    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (deleteIcon != null && event.getAction() == MotionEvent.ACTION_UP)
        {
            // Raw coordinates are screen-based, matching getGlobalVisibleRect below, so both sit
            // in the same coordinate space.
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Narrows the rectangle to its rightmost 50 pixels; e.g. a field spanning x 100 to 600
            // accepts taps from x 550 up to 600.
            rect.left = rect.right - 50;
            if (rect.contains(eventX, eventY))
                setText("");
        }
        return super.onTouchEvent(event);
    }
}
