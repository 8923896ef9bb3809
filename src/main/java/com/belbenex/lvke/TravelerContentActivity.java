/*
 * Shows one traveller's page from a DiscoveryTravelerBean passed in the intent. The bean's tag,
 * bio, resume and two pictures appear at once, then a UserInfoRequest fetches the profile, whose
 * address and counts fill the rest through UserActivity.showCounts. Following reuses
 * UserActivity's follow, unfollow and check tasks with this screen's button and labels. The
 * button's current label is the follow state that the click handler reads back. One click listener
 * dispatches every tap by view id, and the count buttons and the second picture stay disabled
 * until their data arrives.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.bean.DiscoveryTravelerBean;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.ImageLoadedListener;
import com.belbenex.lvke.view.RecycledImageView;

import app.net.api.UserInfoRequest;

public class TravelerContentActivity extends BaseActivity {

	DiscoveryTravelerBean travelerBean;
	TravelerContentBean contentBean;
	
	private View progressLayer;
	TextView progressText;
	View progressBar;
	
	View bottomLayout;
	
	TextView dateText;
	TextView userInfoText;
	
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	RecycledImageView image1;
	RecycledImageView image2;
	
	TextView text1;
	TextView text2;
	TextView text3;
	
	Button travelsButton;
	Button diariesButton;
	Button footprintButton;
	Button attentionButton;
	Button backDownButton;
	Button backUpButton;
	
	/** The follow button's two labels, as on the user's page. */
	String followText = "＋　关　注";
	/**
	 * The click handler compares the follow button's text with unfollowText to choose between
	 * follow and unfollow, so these strings must match exactly what the attention tasks write
	 * back.
	 */
	String unfollowText = "—　取消关注";

	private View.OnClickListener clickListener = new TravelerContentClickListener(this);
	
	// 图片加载监听
	private ImageLoadedListener imageLoadedListener = new TravelerImageLoadedListener(this);
	
	// 关注用户
	static void attentionMember(TravelerContentActivity activity, View view, String uid) {
		// The task disables the button until the server answers, then sets the opposite label on
		// success or keeps the current one on failure.
		new TravelerAttentionTask(activity, uid, view).start(new Void[0]);
	}
	
	/**
	 * refresh changes only the wording on the progress layer; both paths show the bean's own
	 * fields again and request the profile.
	 */
	private void loadContent(boolean refresh) {
		new TravelerContentLoadTask(this, refresh).start(new Void[0]);
	}
	
	// 取消关注
	static void unattentionMember(TravelerContentActivity activity, View view, String uid) {
		new TravelerUnattentionTask(activity, uid, view).start(new Void[0]);
	}
	
	static void reloadContent(TravelerContentActivity activity) {
		activity.loadContent(true);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		// The extra is required: onCreate and the load task dereference travelerBean (uname, uid)
		// without a null check.
		travelerBean = getIntent().getParcelableExtra("DiscoveryTravelerBean");
		setContentView(R.layout.traveler_content);
		
		progressLayer = findViewById(R.id.progress_layer);
		// This text reports the load state and, once a load fails, also acts as the retry control
		// (id tv in the click listener).
		progressText = progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		
		((TextView) findViewById(R.id.tv_title)).setText(travelerBean.uname);
		
		dateText = findViewById(R.id.tv_date);
		userInfoText = findViewById(R.id.tv_user_info);
		progressBar1 = findViewById(R.id.pb1);
		progressBar2 = findViewById(R.id.pb2);
		image1 = findViewById(R.id.iv1);
		image2 = findViewById(R.id.iv2);
		text1 = findViewById(R.id.tv1);
		text2 = findViewById(R.id.tv2);
		text3 = findViewById(R.id.tv3);
		attentionButton = findViewById(R.id.bt_attention);
		backDownButton = findViewById(R.id.bt_back_down);
		backUpButton = findViewById(R.id.bt_back_up);
		
		image1.setOnImageLoadedListener(imageLoadedListener);
		image2.setOnImageLoadedListener(imageLoadedListener);
		
		bottomLayout = findViewById(R.id.ll_bottom);
		
		travelsButton = findViewById(R.id.bt_travels);
		diariesButton = findViewById(R.id.bt_diaries);
		footprintButton = findViewById(R.id.bt_footprint);
		
		// These stay disabled until showCounts fills in their counts from the loaded profile.
		travelsButton.setEnabled(false);
		diariesButton.setEnabled(false);
		footprintButton.setEnabled(false);
		
		backDownButton.setOnClickListener(clickListener);
		backUpButton.setOnClickListener(clickListener);
		
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.bt_attention).setOnClickListener(clickListener);
		travelsButton.setOnClickListener(clickListener);
		diariesButton.setOnClickListener(clickListener);
		footprintButton.setOnClickListener(clickListener);
		// iv2 is image2 itself; it is clickable but disabled until the image-loaded listener
		// enables it, so an unloaded picture cannot be zoomed.
		findViewById(R.id.iv2).setOnClickListener(clickListener);
		image2.setEnabled(false);
		
		progressText.setOnClickListener(clickListener);
		
		// The profile load and the follow-state check below are independent requests and may
		// answer in either order.
		loadContent(false);
		
		// uid must be non-null. If nobody is logged in, userId is null, equals returns
		// false, and the button is shown with no check task.
		if (travelerBean.uid.equals(userId)) {
			attentionButton.setVisibility(View.GONE);
		}
		else {
			attentionButton.setVisibility(View.VISIBLE);
			if (userId != null) {
				new TravelerAttentionCheckTask(this, (byte) 0).start(new Void[0]);
			}
		}
	}

	/** member_v2 (op "other"): the traveller's profile, then the actions it leads to. */
	static class TravelerContentLoadTask implements UserInfoRequest.UserInfoListener {
		private final TravelerContentActivity activity;
		private final boolean refresh;

		TravelerContentLoadTask(TravelerContentActivity activity, boolean refresh) {
			this.activity = activity;
			this.refresh = refresh;
		}

		/**
		 * Fields already in the bean are shown before the request, so the page has text and
		 * pictures even if the profile load fails.
		 */
		void start(Void... params) {
			DiscoveryTravelerBean traveler = activity.travelerBean;
			activity.text1.setText(traveler.tag_name);
			activity.text2.setText(traveler.bio);
			activity.text3.setText(traveler.resume);
			activity.imageLoader.display(activity.image1, traveler.pic_1);
			activity.imageLoader.display(activity.image2, traveler.pic_2);
			activity.progressLayer.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressText.setText(refresh ? "正在刷新..." : "正在加载...");
			new UserInfoRequest(traveler.uid, RequestUtils.buildRequestParams(activity, activity.currentUser), this).requestUser();
		}

		@Override
		public void onUserInfoLoaded(TravelerContentBean bean) {
			activity.contentBean = bean;
			activity.progressLayer.setVisibility(View.GONE);
			activity.dateText.setText(bean.address);
			UserActivity.showCounts(activity, bean, activity.userInfoText, activity.travelsButton, activity.diariesButton,
					activity.footprintButton);
		}

		@Override
		public void onUserInfoFailed(int status, String msg) {
			// The layer stays visible with its bar hidden, so the message and retry hint stay on
			// screen, and a tap on them calls reloadContent.
			activity.progressBar.setVisibility(View.GONE);
			activity.progressText.setText(msg + "，点击重试");
		}
	}

	/**
	 * Sends the "follow" action; on success the button reads unfollowText.
	 */
	static class TravelerAttentionTask extends UserActivity.UserAttentionTask {
		TravelerAttentionTask(TravelerContentActivity activity, String uid, View view) {
			super(activity, uid, view, activity.followText, activity.unfollowText, "follow");
		}
	}

	/**
	 * The same task with the "unfollow" action; on success the button reads followText.
	 */
	static class TravelerUnattentionTask extends UserActivity.UserAttentionTask {
		TravelerUnattentionTask(TravelerContentActivity activity, String uid, View view) {
			super(activity, uid, view, activity.followText, activity.unfollowText, "unfollow");
		}
	}

	/**
	 * Asks for the traveller's profile as the logged-in user and labels attentionButton from its
	 * followed flag.
	 */
	static class TravelerAttentionCheckTask extends UserActivity.UserAttentionCheckTask {
		TravelerAttentionCheckTask(TravelerContentActivity activity, byte unused) {
			super(activity, activity.travelerBean.uid, activity.attentionButton, activity.followText, activity.unfollowText);
		}
	}

	/** A picture's progress goes once it has loaded; the second picture is then tappable. */
	static class TravelerImageLoadedListener implements ImageLoadedListener {
		private final TravelerContentActivity activity;

		TravelerImageLoadedListener(TravelerContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImageLoaded(RecycledImageView imageView) {
			// Only image1 and image2 get this listener, so any view that is not image1 is taken to
			// be image2.
			if (imageView == activity.image1) {
				activity.progressBar1.setVisibility(View.GONE);
			} else {
				activity.progressBar2.setVisibility(View.GONE);
				imageView.setEnabled(true);
			}
		}
	}

	static class TravelerContentClickListener implements View.OnClickListener {
		private final TravelerContentActivity activity;

		TravelerContentClickListener(TravelerContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// uid is read on each click from the intent's bean, not from the loaded profile.
			String uid = activity.travelerBean.uid;
			int id = v.getId();
			if (id == R.id.ib_back) {
				activity.finish();
			} else if (id == R.id.tv) {
				reloadContent(activity);
			} else if (id == R.id.bt_back_down || id == R.id.bt_back_up) {
				// 收起或展开底部的介绍
				boolean down = id == R.id.bt_back_down;
				activity.bottomLayout.setVisibility(down ? View.GONE : View.VISIBLE);
				activity.backDownButton.setVisibility(down ? View.GONE : View.VISIBLE);
				activity.backUpButton.setVisibility(down ? View.VISIBLE : View.GONE);
			} else if (id == R.id.bt_attention) {
				// With nobody logged in, tapping follow opens the login screen and sends no
				// request.
				if (activity.userId == null) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				} else if (activity.unfollowText.equals(activity.attentionButton.getText().toString())) {
					unattentionMember(activity, v, uid);
				} else {
					attentionMember(activity, v, uid);
				}
			} else if (id == R.id.bt_travels || id == R.id.bt_diaries || id == R.id.bt_footprint) {
				// Travels, diaries and footprint share UserActivity's router, which opens the
				// screen for that button's id.
				UserActivity.openUserScreen(activity, id, uid, activity.travelerBean.uname);
			} else if (id == R.id.iv2) {
				// The zoom screen receives the second picture's url under the "avatar" key.
				activity.startActivity(new Intent(activity, ZoomImageActivity.class).putExtra("avatar", activity.travelerBean.pic_2));
			}
		}
	}
}
