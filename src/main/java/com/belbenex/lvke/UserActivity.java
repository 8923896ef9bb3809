/*
 * Shows the profile of the uid passed in the intent. A UserInfoRequest loads it and fills the
 * title, address, bio, background, avatar and counts, behind a progress layer whose text retries
 * on failure. The file also holds helpers that TravelerContentActivity reuses: showCounts,
 * openUserScreen, UserAttentionTask for following and unfollowing, and UserAttentionCheckTask for
 * the first follow state. The follow button's text carries that state: the tasks write followText
 * or unfollowText into it, and the click handler reads it to pick the next action. Count buttons
 * and the status picture start disabled and are enabled by the load and image callbacks, so taps
 * cannot read contentBean before it is set.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.activity.travel.FootprintActivity;
import com.belbenex.lvke.activity.user.UserTravelActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.ImageLoadedListener;
import com.belbenex.lvke.view.RecycledImageView;

import app.net.api.UserInfoRequest;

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
	
	/**
	 * Required: onCreate calls uid.equals, so a missing "uid" extra throws a NullPointerException.
	 */
	String uid;
	private String username;
	
	/**
	 * Null until the first profile load succeeds; the click handler reads it only from views that
	 * are enabled after that.
	 */
	TravelerContentBean contentBean;
	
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
		
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		
		setContentView(R.layout.user);
	
		progressLayer = findViewById(R.id.progress_layer);
		progressText = progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		
		titleText = findViewById(R.id.tv_title);
		scrollView = findViewById(R.id.sv);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.ib_index).setOnClickListener(clickListener);
		topImage = findViewById(R.id.iv_top);
		avatarImage = findViewById(R.id.iv_avatar);
		attentionButton = findViewById(R.id.bt_attention);
		travelsButton = findViewById(R.id.bt_travels);
		diariesButton = findViewById(R.id.bt_diaries);
		footprintButton = findViewById(R.id.bt_footprint);
		userInfoText = findViewById(R.id.tv_user_info);
		dateText = findViewById(R.id.tv_date);
		tagNameText = findViewById(R.id.tv_tag_name);
		statusProgress = findViewById(R.id.pb_status);
		statusImage = findViewById(R.id.iv_status);
		statusText = findViewById(R.id.tv_status);
		
		// The top image is sized to the screen width at a 1.73 ratio: a width of 1080 pixels gives
		// 1080 by 624.
		topImage.setLayoutParams(new RelativeLayout.LayoutParams((int) App.screenWidth, (int) (App.screenWidth / 1.73)));
		
		// The intent's name shows until the loaded profile replaces it with bean.username.
		if (username != null) {
			titleText.setText(username);
		}
		
		statusImage.setOnImageLoadedListener(imageLoadedListener);
		
		travelsButton.setEnabled(false);
		diariesButton.setEnabled(false);
		footprintButton.setEnabled(false);
		statusImage.setEnabled(false);
		
		attentionButton.setOnClickListener(clickListener);
		travelsButton.setOnClickListener(clickListener);
		diariesButton.setOnClickListener(clickListener);
		footprintButton.setOnClickListener(clickListener);
		statusImage.setOnClickListener(clickListener);
		progressText.setOnClickListener(clickListener);
		
		// The profile load and the follow check run as separate requests.
		loadContent(false);
		
		// If nobody is logged in, userId is null, equals returns false, and the button is
		// shown without running the follow-state check.
		if (uid.equals(userId)) {
			attentionButton.setVisibility(View.GONE);
		}
		else {
			attentionButton.setVisibility(View.VISIBLE);
			if (userId != null) {
				new UserAttentionCheckTask(this, (byte) 0).start(new Void[0]);
			}
		}
	}

	/** member_v2 (op "other"): the user's profile, then the actions it leads to. */
	static class UserContentLoadTask implements UserInfoRequest.UserInfoListener {
		private final UserActivity activity;
		private final boolean refresh;

		UserContentLoadTask(UserActivity activity, boolean refresh) {
			this.activity = activity;
			this.refresh = refresh;
		}

		void start(Void... params) {
			// Every start, first load or retry, shows the layer and its bar again.
			activity.progressLayer.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressText.setText(refresh ? "正在刷新..." : "正在加载...");
			new UserInfoRequest(activity.uid, RequestUtils.buildRequestParams(activity, activity.currentUser), this).requestUser();
		}

		@Override
		public void onUserInfoLoaded(TravelerContentBean bean) {
			activity.contentBean = bean;
			activity.progressLayer.setVisibility(View.GONE);
			activity.titleText.setText(bean.username);
			activity.tagNameText.setText(bean.address);
			activity.statusText.setText(bean.bio);
			activity.imageLoader.display(activity.topImage, bean.bg_pic);
			activity.imageLoader.display(activity.avatarImage, bean.avatar_url);
			// The status picture shows the same avatar url; once it loads, the image listener
			// enables it for zooming.
			activity.imageLoader.display(activity.statusImage, bean.avatar_url);
			showCounts(activity, bean, activity.userInfoText, activity.travelsButton, activity.diariesButton, activity.footprintButton);
		}

		@Override
		public void onUserInfoFailed(int status, String msg) {
			// Keeps the layer with its message and retry hint; tapping the text reloads.
			activity.progressBar.setVisibility(View.GONE);
			activity.progressText.setText(msg + "，点击重试");
		}
	}

	/** The profile's counts and the actions they lead to; the traveller's page shows them too. */
	static void showCounts(BaseActivity activity, TravelerContentBean bean, TextView userInfoText, Button travelsButton,
			Button diariesButton, Button footprintButton) {
		// With personCount 12 and fansCount 3 this reads "关注 12    粉丝 3".
		userInfoText.setText("关注 " + bean.personCount + "    粉丝 " + bean.fansCount);
		travelsButton.setText("游记 " + bean.tripCount);
		diariesButton.setText("日记 " + bean.diaryCount);
		travelsButton.setEnabled(true);
		diariesButton.setEnabled(true);
		// The footprint screen shows the logged-in user's own footprint only.
		footprintButton.setEnabled(bean.uid.equals(activity.userId));
	}

	/** The user's travels, diaries or (one's own) footprint, for the buttons of that id. */
	static void openUserScreen(BaseActivity activity, int id, String uid, String name) {
		// Any id other than travels or diaries opens FootprintActivity with no uid or name.
		if (id == R.id.bt_travels) {
			activity.startActivity(new Intent(activity, UserTravelActivity.class).putExtra("uid", uid));
		} else if (id == R.id.bt_diaries) {
			// UserDiaryActivity reads these two extras as the listed user and its title.
			activity.startActivity(new Intent(activity, UserDiaryActivity.class).putExtra("uid", uid).putExtra("title", name));
		} else {
			activity.startActivity(new Intent(activity, FootprintActivity.class));
		}
	}

	/**
	 * Follows uid (addInterest) or, as UserUnattentionTask, unfollows (removeInterest); the button
	 * then offers the other one.
	 */
	static class UserAttentionTask implements UserInfoRequest.FollowListener {
		private final BaseActivity activity;
		private final String uid;
		private final Button button;
		private final String followText;
		private final String unfollowText;
		private final String action;

		UserAttentionTask(UserActivity activity, String uid, View view) {
			// Shortcut for UserActivity, using its own labels and the "follow" action.
			this(activity, uid, view, activity.followText, activity.unfollowText, "follow");
		}

		UserAttentionTask(BaseActivity activity, String uid, View view, String followText, String unfollowText, String action) {
			this.activity = activity;
			this.uid = uid;
			// The view must be a Button, namely the follow button that was tapped.
			this.button = (Button) view;
			this.followText = followText;
			this.unfollowText = unfollowText;
			this.action = action;
		}

		void start(Void... params) {
			// The button stays disabled until one of the four callbacks runs; each ends in done,
			// which enables it again.
			button.setEnabled(false);
			UserInfoRequest request = new UserInfoRequest(uid, RequestUtils.buildRequestParams(activity, activity.currentUser));
			request.setAction(action);
			request.setOnFollowListener(this);
			request.requestUser();
		}

		@Override
		public void onFollowSucceeded(int status, String uid, String msg, int sourceType) {
			// After a follow the button offers unfollow.
			done(unfollowText, msg);
		}

		@Override
		public void onUnfollowSucceeded(int status, String uid, String msg) {
			done(followText, msg);
		}

		@Override
		public void onFollowFailed(int status, String msg) {
			// A failure keeps the current label, so the state the click handler reads does not
			// change.
			done(button.getText().toString(), msg);
		}

		@Override
		public void onUnfollowFailed(int status, String msg) {
			done(button.getText().toString(), msg);
		}

		private void done(String text, String msg) {
			button.setEnabled(true);
			button.setText(text);
			activity.showShortToast(msg);
		}
	}

	static class UserUnattentionTask extends UserAttentionTask {
		UserUnattentionTask(UserActivity activity, String uid, View view) {
			super(activity, uid, view, activity.followText, activity.unfollowText, "unfollow");
		}
	}

	/** member_v2's "followed" for the logged-in user labels the button. */
	static class UserAttentionCheckTask implements UserInfoRequest.UserInfoListener {
		private final BaseActivity activity;
		private final String uid;
		private final Button button;
		private final String followText;
		private final String unfollowText;

		UserAttentionCheckTask(UserActivity activity, byte unused) {
			// Checks this screen's uid and labels its attentionButton.
			this(activity, activity.uid, activity.attentionButton, activity.followText, activity.unfollowText);
		}

		UserAttentionCheckTask(BaseActivity activity, String uid, Button button, String followText, String unfollowText) {
			this.activity = activity;
			this.uid = uid;
			this.button = button;
			this.followText = followText;
			this.unfollowText = unfollowText;
		}

		void start(Void... params) {
			// This is the same profile request the load task sends, with the logged-in user's
			// parameters, so followed is relative to that user.
			new UserInfoRequest(uid, RequestUtils.buildRequestParams(activity, activity.currentUser), this).requestUser();
		}

		@Override
		public void onUserInfoLoaded(TravelerContentBean bean) {
			// followed 1 gives unfollowText; any other value gives followText.
			button.setText(bean.followed == 1 ? unfollowText : followText);
		}

		@Override
		public void onUserInfoFailed(int status, String msg) {
			// On failure the label stays as the layout set it, and the message is shown as a
			// toast.
			activity.showShortToast(msg);
		}
	}

	/** The status picture is tappable once it has loaded. */
	static class UserImageLoadedListener implements ImageLoadedListener {
		private final UserActivity activity;

		UserImageLoadedListener(UserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImageLoaded(RecycledImageView imageView) {
			// Only statusImage gets this listener, so it is the status progress that hides when it
			// loads.
			activity.statusProgress.setVisibility(View.GONE);
			imageView.setEnabled(true);
		}
	}

	static class UserClickListener implements View.OnClickListener {
		private final UserActivity activity;

		UserClickListener(UserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ib_back) {
				activity.finish();
			} else if (id == R.id.ib_index) {
				activity.openIndexActivity();
			} else if (id == R.id.tv) {
				reloadContent(activity);
			} else if (id == R.id.bt_attention) {
				// With nobody logged in, a tap opens the login screen instead of sending a
				// request.
				if (activity.userId == null) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				} else if (activity.unfollowText.equals(activity.attentionButton.getText().toString())) {
					unattentionMember(activity, v, activity.uid);
				} else {
					attentionMember(activity, v, activity.uid);
				}
			} else if (id == R.id.bt_travels || id == R.id.bt_diaries || id == R.id.bt_footprint) {
				// contentBean is set by now because these buttons are enabled only by showCounts
				// after the load.
				openUserScreen(activity, id, activity.uid, activity.contentBean.username);
			} else if (id == R.id.iv_status) {
				activity.startActivity(new Intent(activity, ZoomImageActivity.class).putExtra("avatar", activity.contentBean.avatar_url));
			}
		}
	}
}
