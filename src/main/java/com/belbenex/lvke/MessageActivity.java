/*
 * Message screen with two tabs, comments and private letters, shown one at a time in a single
 * container. Unread counts arrive as intent extras and decide which tab opens first. Opening a tab
 * clears its count. MessageClickListener handles both tabs as well as the back and home buttons.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * 消息 评论、私信
 */
public class MessageActivity extends BaseActivity {
	
	ImageButton backButton;
	Button commentButton;
	Button letterButton;
	ImageButton indexButton;
	CommentFragment commentFragment;
	LetterFragment letterFragment;
	/**
	 * Unread counts from the launching intent; a tab's count is reset to zero when that tab is
	 * opened.
	 */
	int commentsCount = 0;
	int lettersCount = 0;
	
	private View.OnClickListener clickListener = new MessageClickListener(this);

	void clearCommentsCount() {
		commentsCount = 0;
	}

	void clearLettersCount() {
		lettersCount = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		backButton = findViewById(R.id.ib_back);
		commentButton = findViewById(R.id.bt_comment);
		letterButton = findViewById(R.id.bt_my_letter);
		indexButton = findViewById(R.id.ib_index);
		
		backButton.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);
		letterButton.setOnClickListener(clickListener);
		indexButton.setOnClickListener(clickListener);
		
		commentFragment = new CommentFragment();
		letterFragment = new LetterFragment();
		
		Intent intent = getIntent();
		commentsCount = intent.getIntExtra("commentsCount", 0);
		lettersCount = intent.getIntExtra("lettersCount", 0);
		
		// The letters tab opens first only when there are no unread comments but some unread
		// letters, for example 0 and 3. Otherwise comments open, including when both counts are 0.
		if(commentsCount == 0 && lettersCount > 0) {
			clickListener.onClick(letterButton);
		} else {
			clickListener.onClick(commentButton);
		}
	}

	/** 返回、首页，和评论、私信两个标签 */
	static class MessageClickListener implements View.OnClickListener {
		private final MessageActivity activity;

		MessageClickListener(MessageActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			MessageActivity a = activity;
			if (v.getId() == R.id.ib_back) {
				a.finish();
			} else if (v.getId() == R.id.ib_index) {
				a.openIndexActivity();
			} else if (v.getId() == R.id.bt_comment) {
				// The fragment to show is passed first and the one to hide second; the selected
				// state of the two buttons marks the current tab.
				a.switchFragment(a.commentFragment, a.letterFragment, R.id.fl_content);
				a.clearCommentsCount();
				a.commentButton.setSelected(true);
				a.letterButton.setSelected(false);
			} else if (v.getId() == R.id.bt_my_letter) {
				a.switchFragment(a.letterFragment, a.commentFragment, R.id.fl_content);
				a.clearLettersCount();
				a.letterButton.setSelected(true);
				a.commentButton.setSelected(false);
			}
		}
	}
}
