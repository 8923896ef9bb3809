/*
 * Shows the follows and fans lists of the uid in the intent as two FriendListFragment instances of
 * type "gz" and "fs". Two tab buttons carry labels with the counts from the intent, and the title
 * uses "我" when the uid is the current user's. The opening tab is chosen by passing the fans or
 * follows button to the shared click listener, the same path a tap takes.
 */
package com.belbenex.lvke;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class UserFriendActivity extends BaseActivity {
	
	ImageButton backButton;
	private TextView titleText;
	ImageButton indexButton;
	
	TextView searchText;
	
	private View.OnClickListener clickListener = new UserFriendClickListener(this);
	
	final SpannableString buildFollowLabel(String text) {
		SpannableString span = new SpannableString(text);
		// The first two characters get the label span and the rest the count span, so the text
		// must have at least two characters; "关注  (12)" splits into "关注" and "  (12)".
		span.setSpan(new FollowLabelSpan(this), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new FollowCountSpan(this), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	final SpannableString buildFansLabel(String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new FansLabelSpan(this), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new FansCountSpan(this), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	Button followsButton;
	Button fansButton;
	
	FriendListFragment followsFragment;
	FriendListFragment fansFragment;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.user_friend);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		indexButton = (ImageButton) findViewById(R.id.ib_index);
		
		searchText = (TextView) findViewById(R.id.tv_search);
		
		followsButton = (Button) findViewById(R.id.bt_follows);
		fansButton = (Button) findViewById(R.id.bt_fans);
		
		backButton.setOnClickListener(clickListener);
		indexButton.setOnClickListener(clickListener);
		
		searchText.setOnClickListener(clickListener);
		
		followsButton.setOnClickListener(clickListener);
		fansButton.setOnClickListener(clickListener);
		
		String uid = getIntent().getStringExtra("uid");
		String username = getIntent().getStringExtra("username");
		// Required: a missing "uid" extra throws here.
		if (uid.equals(currentUserId)) {
			username = "我";
		}
		titleText.setText(username + "的好友");
		
		String followCount = getIntent().getStringExtra("followCount");
		String fansCount = getIntent().getStringExtra("fansCount");
		
		followsButton.setText(buildFollowLabel("关注  (" + followCount + ")"));
		fansButton.setText(buildFansLabel("粉丝  (" + fansCount + ")"));
		
		Bundle followsBundle = new Bundle();
		followsBundle.putString("uid", uid);
		followsBundle.putString("type", "gz");
		
		followsFragment = new FriendListFragment();
		followsFragment.setArguments(followsBundle);
		
		Bundle fansBundle = new Bundle();
		fansBundle.putString("uid", uid);
		fansBundle.putString("type", "fs");
		
		fansFragment = new FriendListFragment();
		fansFragment.setArguments(fansBundle);
		
		String type = getIntent().getStringExtra("type");
		
		// Only "fans" opens the fans tab; any other value, or none, opens follows.
		if (type != null && "fans".equals(type)) {
			clickListener.onClick(fansButton);
		}
		else {
			clickListener.onClick(followsButton);
		}
	}
}
