/*
 * A bottom-sheet fragment for writing one comment. onCreateView hooks up the input and the send
 * button, onClick checks the text and starts the request, and TravelApi reports back through
 * onCommentPosted or onCommentError. setTransferData must be called before sending, since the
 * target id and the common request parameters come from it. On success the OnSendSuccessListener
 * is told, the input is cleared and the sheet dismissed; on failure the message is toasted and the
 * sheet stays open.
 */
package com.belbenex.lvke.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TransferDataBean;
import com.belbenex.lvke.view.MButton;
import com.belbenex.lvke.view.BottomSheetEditDialog;

import app.net.api.TravelApi;

import java.util.HashMap;

public class CommentDialog extends BottomSheetDialogFragment
        implements TravelApi.CommentNoteListener, View.OnClickListener, TextWatcher {
    private EditText commentInput;
    private TransferDataBean transferData;                  // 跨界面传递的数据
    private OnSendSuccessListener sendSuccessListener;      // 发表评论成功时调用的回调
    /**
     * Time of the previous click, throttled ones included; it starts at 0, so the first click
     * always passes.
     */
    private long lastClickTime;

    /**
     * throttling click event
     **/
    private boolean isRapidClick() {
        // A click within 500 ms of the previous one is dropped, and it still moves lastClickTime
        // forward. With clicks at 1000, 1400 and 2000 ms, the second (400 ms gap) is dropped and
        // the third (600 ms gap) passes.
        long currentTimeMillis = System.currentTimeMillis();
        long timeD = currentTimeMillis - lastClickTime;
        lastClickTime = currentTimeMillis;
        return timeD <= 500L;
    }

    /** 点击发表评论 **/
    private void sendComment(String comment, HashMap<String, String> commons) {
        String did = getTransferData().getDid();
        HashMap<String, String> map = new HashMap<>();
        // A new TravelApi per send, with this fragment as the listener for its result.
        TravelApi travelApi = new TravelApi();

        // upper_cid is put first, so a value under the same key in commons, copied by putAll,
        // replaces it.
        map.put("upper_cid", "0");
        map.putAll(commons);
        travelApi.setExtraParams(map);
        travelApi.setOnCommentNoteListener(this);
        travelApi.commentDiary(did, comment);
    }

    public String getInputText() {
        return commentInput.getText().toString().trim();
    }

    /** 获取待传递的数据 **/
    public TransferDataBean getTransferData() {
        return transferData;
    }

    /**
     * 检查评论是否生效失败{@link TravelApi}
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     *
     * @see TravelApi#commentDiary(java.lang.String, java.lang.String)
     */
    @Override
    public void onCommentError(int errCode, String errMsg) {
        // The toast is skipped when the fragment is no longer attached, for example if it closed
        // before the reply arrived.
        if(getContext() != null) {
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 设置待传递的数据 **/
    public void setTransferData(TransferDataBean transferData) {
        this.transferData = transferData;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if(getContext() == null) return;

        // Throttling runs before the id check, so a click on any view wired to this listener
        // counts toward the 500 ms window.
        if(isRapidClick()) return;

        if(v.getId() == R.id.bt_send) {
            String comment = commentInput.getText().toString().trim();
            HashMap<String, String> commons = getTransferData().getCommonParams();

            // The text is trimmed first, so input of only whitespace counts as empty and is
            // rejected before any request.
            if(comment.equals("")) {
                Toast.makeText(getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getContext(), "正在发表评论...", Toast.LENGTH_SHORT).show();
            sendComment(comment, commons);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getContext() == null) return super.onCreateDialog(savedInstanceState);

        // A BottomSheetEditDialog with its own style replaces the default sheet dialog; without a
        // context, the superclass builds one.
        return new BottomSheetEditDialog(getContext(), R.style.BottomSheetEdit);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init view
        View view = inflater.inflate(R.layout.send_comment_dialog, container, false);
        // The view is cast to MButton, so the layout must use that type for bt_send.
        Button sendButton = (MButton) view.findViewById(R.id.bt_send);

        commentInput = view.findViewById(R.id.et_content);
        commentInput.requestFocus();
        commentInput.setHint("写评论...");
        commentInput.addTextChangedListener(this);

        sendButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 发表评论成功时调用的回调接口
     **/
    public interface OnSendSuccessListener {
        /**
         * 发表评论成功时的回调函数
         **/
        void onSendSuccess();
    }

    /**
     * 设置发表评论成功时的回调函数
     **/
    public void setOnSendSuccessListener(OnSendSuccessListener listener) {
        this.sendSuccessListener = listener;
    }

    /**
     * 检查评论是否生效成功{@link TravelApi}
     *
     * @see TravelApi#commentDiary(java.lang.String, java.lang.String)
     */
    @Override
    public void onCommentPosted(String eid) {
        if(getContext() != null) {
            Toast.makeText(getContext(), "成功评论", Toast.LENGTH_SHORT).show();
        }
        if (sendSuccessListener != null) {
            sendSuccessListener.onSendSuccess();
        }
        // Cleared before dismiss, so no sent text stays in the field.
        commentInput.setText("");
        dismiss();
    }

    /**
     * The three TextWatcher callbacks are registered in onCreateView but do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
