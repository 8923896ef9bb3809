/*
 * Hosts the main tabs: onCreate records first-launch preferences, wires the four tabs and the
 * publish button to one listener, creates the four fragments, registers a receiver for message
 * counts and opens the discovery tab. initData starts the per-user loading tasks and checks for
 * updates once more than three days have passed since the stored check time. needInit decides when
 * initData runs again: back and home key-ups set it, and onCreate and onResume clear it. A
 * sign-out intent resets the badge, returns to discovery and replaces the message fragment.
 */
package com.belbenex.lvke;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.receiver.Actions;

import java.util.UUID;

public class IndexActivity extends BaseActivity {

	LinearLayout discoveryTab;
	LinearLayout travelTab;
	LinearLayout scenicTab;
	RelativeLayout meTab;
	ImageView discoveryIcon;
	ImageView travelIcon;
	ImageView scenicIcon;
	ImageView meIcon;
	TextView discoveryText;
	TextView travelText;
	TextView scenicText;
	TextView meText;
	Button publishButton;
	private TextView messageCountView;

	View unusedView;
	DiscoveryFragment discoveryFragment;
	ScenicFragment scenicFragment;
	TravelFragment travelFragment;
	MessageFragment messageFragment;
	Fragment currentFragment;

	/**
	 * Set when the user leaves through back or home, so the next onResume loads the data again.
	 */
	private boolean needInit = true;

	private MessageCountReceiver loginReceiver;

	private View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * The badge shows the sum of both counts capped at 99, so 70 + 45 shows 99, and is hidden at
	 * zero or less; the message fragment always gets the two counts unchanged.
	 */
	private void updateMessageCount(int commentCount, int followCount) {
		int sum = commentCount + followCount;
		if (sum > 0) {
			if (sum >= 100)
				sum = 99;
			messageCountView.setText(sum + "");
			messageCountView.setVisibility(View.VISIBLE);
		} else {
			messageCountView.setVisibility(View.GONE);
		}
		messageFragment.showMessageCount(commentCount, followCount);
	}

	static void onMessageCount(IndexActivity activity, int commentCount, int followCount) {
		activity.updateMessageCount(commentCount, followCount);
	}

	// 无操作
	static void onTabClick() {
	}

	private void initData() {
		if (currentUser != null) {
			// A stored open-camera preference sends a signed-in user straight to the publish
			// screen with the camera flag.
			if (AppConfig.prefs.getBoolean(AppConfig.KEY_OPEN_CAMERA, false))
				startActivity(new Intent(getApplicationContext(), DiaryPublishActivity.class)
						.putExtra("open_camera", true));

			new UserDataTask(this).start();
			new UserSyncTask(this).start();
			new UserMessageTask(this).start();
		}
		// The first run only records the time; later runs check for updates once more than three
		// days (259,200,000 ms) have passed since that stored time.
		if (AppConfig.prefs.getLong(AppConfig.KEY_LAST_CHECK_TIME, 0) == 0) {
			SharedPreferences.Editor editor = AppConfig.prefs.edit();
			editor.putLong(AppConfig.KEY_LAST_CHECK_TIME, System.currentTimeMillis());
			editor.commit();
		} else {
			if (System.currentTimeMillis() - AppConfig.prefs.getLong(AppConfig.KEY_LAST_CHECK_TIME, 0) > 3 * 24 * 60 * 60 * 1000)
				new UpdateChecker().check(this, false);
		}
	}

	@Override
	public void onBackPressed() {
		needInit = true;
		// Back sends the user to the home screen instead of closing this activity, and marks the
		// data for reloading on return.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		if (AppConfig.prefs.getBoolean(AppConfig.KEY_FIRST_LAUNCH, true)) {
			SharedPreferences.Editor editor = AppConfig.prefs.edit();
			editor.putBoolean(AppConfig.KEY_FIRST_LAUNCH, false);
			editor.putBoolean(AppConfig.KEY_FIRST_RUN, true);
			editor.putBoolean(AppConfig.KEY_INSTALL_REPORTED, false);
			// A random UUID with its dashes removed, 32 hex characters, is stored as the install
			// id.
			editor.putString(AppConfig.KEY_INSTALL_ID, UUID.randomUUID().toString().replace("-", ""));
			editor.commit();
			new FirstLaunchTask(this).start();
		}

		discoveryTab = (LinearLayout) findViewById(R.id.ll_discovery);
		travelTab = (LinearLayout) findViewById(R.id.ll_travel);
		scenicTab = (LinearLayout) findViewById(R.id.ll_scenic);
		meTab = (RelativeLayout) findViewById(R.id.rl_me);
		discoveryIcon = (ImageView) findViewById(R.id.iv_discovery);
		travelIcon = (ImageView) findViewById(R.id.iv_travel);
		scenicIcon = (ImageView) findViewById(R.id.iv_scenic);
		meIcon = (ImageView) findViewById(R.id.iv_me);
		messageCountView = (TextView) findViewById(R.id.tv_message_count);
		discoveryText = (TextView) findViewById(R.id.tv_discovery);
		travelText = (TextView) findViewById(R.id.tv_travel);
		scenicText = (TextView) findViewById(R.id.tv_scenic);
		meText = (TextView) findViewById(R.id.tv_me);
		publishButton = (Button) findViewById(R.id.bt_publish);
		discoveryTab.setOnClickListener(tabClickListener);
		travelTab.setOnClickListener(tabClickListener);
		scenicTab.setOnClickListener(tabClickListener);
		meTab.setOnClickListener(tabClickListener);
		publishButton.setOnClickListener(tabClickListener);

		discoveryFragment = new DiscoveryFragment();
		scenicFragment = new ScenicFragment();
		travelFragment = new TravelFragment();
		messageFragment = new MessageFragment();

		loginReceiver = new MessageCountReceiver(this);
		registerReceiver(loginReceiver, new IntentFilter(
				Actions.MESSAGE_COUNT));

		// A tap on the discovery tab is simulated through the shared listener to show the first
		// tab.
		tabClickListener.onClick(discoveryTab);

		needInit = false;
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Home and unknown key-ups also mark the data for reloading.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_UNKNOWN)
			needInit = true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// An intent with this action (sign-out) clears the badge, shows discovery, detaches the
		// old message fragment and creates a new one.
		if (action != null && action.equals("注销")) {
			updateMessageCount(0, 0);

			tabClickListener.onClick(discoveryTab);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(messageFragment);
			ft.commit();
			messageFragment = new MessageFragment();
		}
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate clears needInit, so the first onResume after onCreate does not run initData again.
		if (needInit) {
			needInit = false;
			initData();
		}
	}
}
