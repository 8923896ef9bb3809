package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.view.ImageLoadedListener;
import com.belbenex.lvke.view.RecycledImageView;

/**
 * Profile screen for a user given by the uid and username extras.
 */
public class UserActivity extends BaseActivity {
	
	private View progressLayer;
	TextView progressText;
	View progressBar;
	
	ScrollView scrollView;
	
	TextView titleText;
	private RecycledImageView topImage;
	
	TextView dateText;
	RecycledImageView avatarImage;
	
	Button attentionButton;
	
	Button travelsButton;
	Button diariesButton;
	Button footprintButton;
	
	TextView tagNameText;
	
	RecycledImageView statusImage;
	TextView statusText;
	
	TextView userInfoText;
	
	ProgressBar statusProgress;
	
	String uid;
	private String username;
	
	TravelerContentBean contentBean;
	
	/**
	 * The full-width spaces are part of the button labels.
	 */
	String followText = "＋　关　注";
	String unfollowText = "—　取消关注";
	
	private View.OnClickListener clickListener = new UserClickListener(this);
	
	private ImageLoadedListener imageLoadedListener = new UserImageLoadedListener(this);
	
	// 关注用户
	static void attentionMember(UserActivity activity, View view, String uid) {
		new UserAttentionTask(activity, uid, view).start(new Void[0]);
	}
	
	private void loadContent(boolean refresh) {
		new UserContentLoadTask(this, refresh).start(new Void[0]);
	}
	
	// 取消关注
	static void unattentionMember(UserActivity activity, View view, String uid) {
		new UserUnattentionTask(activity, uid, view).start(new Void[0]);
	}
	
	static void reloadContent(UserActivity activity) {
		activity.loadContent(true);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		// uid is required, because the equals call below dereferences it. username is optional and
		// only sets the title.
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		
		setContentView(R.layout.user);
	
		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		
		titleText = (TextView) findViewById(R.id.tv_title);
		scrollView = (ScrollView) findViewById(R.id.sv);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.ib_index).setOnClickListener(clickListener);
		topImage = (RecycledImageView) findViewById(R.id.iv_top);
		avatarImage = (RecycledImageView) findViewById(R.id.iv_avatar);
		attentionButton = (Button) findViewById(R.id.bt_attention);
		travelsButton = (Button) findViewById(R.id.bt_travels);
		diariesButton = (Button) findViewById(R.id.bt_diaries);
		footprintButton = (Button) findViewById(R.id.bt_footprint);
		userInfoText = (TextView) findViewById(R.id.tv_user_info);
		dateText = (TextView) findViewById(R.id.tv_date);
		tagNameText = (TextView) findViewById(R.id.tv_tag_name);
		statusProgress = (ProgressBar) findViewById(R.id.pb_status);
		statusImage = (RecycledImageView) findViewById(R.id.iv_status);
		statusText = (TextView) findViewById(R.id.tv_status);
		
		// Keeps the top image at width / 1.73. On a 1080 px screen that gives 1080 x 624, and the
		// cast truncates 624.27.
		topImage.setLayoutParams(new RelativeLayout.LayoutParams((int) App.screenWidth, (int) (App.screenWidth / 1.73)));
		
		if (username != null) {
			titleText.setText(username);
		}
		
		statusImage.setOnImageLoadedListener(imageLoadedListener);
		
		// Actions start disabled. Nothing in onCreate enables them, and contentBean is still unset
		// here.
		travelsButton.setEnabled(false);
		diariesButton.setEnabled(false);
		footprintButton.setEnabled(false);
		// statusImage has a click listener but stays disabled, so it can't be clicked until
		// something enables it.
		statusImage.setEnabled(false);
		
		attentionButton.setOnClickListener(clickListener);
		travelsButton.setOnClickListener(clickListener);
		diariesButton.setOnClickListener(clickListener);
		footprintButton.setOnClickListener(clickListener);
		statusImage.setOnClickListener(clickListener);
		progressText.setOnClickListener(clickListener);
		
		loadContent(false);
		
		// If nobody is logged in, currentUserId is null, equals returns false, and the button is
		// shown without running the follow-state check.
		if (uid.equals(currentUserId)) {
			attentionButton.setVisibility(View.GONE);
		}
		else {
			attentionButton.setVisibility(View.VISIBLE);
			if (currentUserId != null) {
				new UserAttentionCheckTask(this, (byte) 0).start(new Void[0]);
			}
		}
	}
}
