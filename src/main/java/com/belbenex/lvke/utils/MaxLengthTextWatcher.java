/*
 * Keeps an EditText at no more than maxLength characters. When the text changes it cuts the excess
 * off the end, restores the cursor if it still fits, and otherwise moves it to the end with a
 * toast.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class MaxLengthTextWatcher implements TextWatcher{
    /** 记录字符长度，超出规定范围，就不让更改 */
    private EditText editText = null;
    private int maxLength = 0;
    private Context context;

    public MaxLengthTextWatcher(Context context,EditText editText, int maxLength) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
    }


    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /** 得到当前的编辑框中的值 */
        Editable editable = editText.getText();
        /** 得到当前编辑框已经输入的长度 */
        int len = editable.length();

        // Reads the EditText itself rather than s. Example with maxLength 10: pasting up to 13
        // characters with the cursor at 13 keeps the first 10, moves the cursor to 10 and shows
        // the toast with 10. Inserting with the cursor at 5 still cuts the end, keeps the cursor
        // at 5 and shows nothing.
        if (len > maxLength) {
            /** 超出规定长度之后,使用selEndIndex来获取到当前编辑框中的光标位置 */
            int selEndIndex = Selection.getSelectionEnd(editable);

            String str = editable.toString();

            /**
             * 截取新字符串,截取之前字符串的开始位置到规定长度之间的值,然后将其赋值给当前编辑框
             */
            String newStr = str.substring(0, maxLength);
            // setText fires this watcher again, but the text is now exactly maxLength long, so
            // that call changes nothing.
            editText.setText(newStr);


            /** 设置输入时光标的位置 */
            editable = editText.getText();
            // The text is read again after setText so the selection is set on the current
            // Editable.
            int newLen = editable.length();

            if (selEndIndex > newLen)
            {
                selEndIndex = editable.length();
                Toast.makeText(context,"最多只能输入"+selEndIndex+"个字哦",Toast.LENGTH_SHORT).show();
            }


            /** 新的光标位置,设置该光标直接放在上面定位的文本值的最后 */
            Selection.setSelection(editable, selEndIndex);
        }

    }
}
