/*
 * Base for the app's screens. onCreate takes the shared preferences, the ImageLoader instance and
 * a new DbManager, then loads the user row marked current into the public fields. onResume loads
 * it again, so changes made on other screens show when returning. The class also offers helpers
 * for toasts, preferences, JSON list files and fragment switching, and onPause/onResume feed
 * StatService.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.Columns;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.util.DbManager;
import com.belbenex.lvke.image.ImageLoader;
import com.belbenex.lvke.utils.JsonUtils;
import com.belbenex.lvke.view.ToastHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class BaseActivity extends Activity {

	public SharedPreferences preferences;

	public String username;
	public String userId;
	public String travelName;
	public String travelId;
	public String avatarUrl;
	public String userType;

	public UserBean currentUser;

	public ImageLoader imageLoader;
	public DbManager dbManager;

	/**
	 * The uid is appended unencoded as a query parameter with size=middle.
	 */
	public static String getAvatarUrl(String uid) {
		return "http://www.site.example/uc_server/avatar.php?uid=" + uid
				+ "&size=middle";
	}

	/**
	 * Only finishes; subclasses override it to step back within a screen or to return results.
	 */
	public void onBackPressed() {
		finish();
	};

	/**
	 * Opens a DbHelper for each call and closes its database afterwards. With no current row,
	 * every user field is reset to null so values from an earlier account do not remain.
	 */
	private void loadCurrentUser() {

		DbHelper dbHelper = new DbHelper(getApplicationContext());
		currentUser = (UserBean) dbHelper.queryOne(AccountTable.USER,
				Columns.USER_CURRENT + "='1'", null);
		dbHelper.db.close();

		if (currentUser != null) {
			username = currentUser.u_name;
			userId = currentUser.u_id;
			travelName = currentUser.u_travel_name;
			travelId = currentUser.u_travel_id;
			avatarUrl = currentUser.u_avatar_url;
			userType = currentUser.u_type;
		} else {
			username = null;
			userId = null;
			travelName = null;
			travelId = null;
			avatarUrl = null;
			userType = null;
		}
	}

	/**
	 * Sets both the focusable and focusable-in-touch-mode flags together, so the view is enabled
	 * or disabled for key focus and touch focus alike.
	 */
	public static void setFocusableState(View v, boolean isFocusable) {
		if (isFocusable) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
		} else {
			v.setFocusableInTouchMode(false);
			v.setFocusable(false);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = AppConfig.prefs;
		imageLoader = ImageLoader.getInstance();
		dbManager = new DbManager(getApplicationContext());
		loadCurrentUser();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the DbManager created in onCreate.
		dbManager.close();
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		ImageLoader loader = imageLoader;
	}

	protected void onResume() {
		super.onResume();
		getClass().getName();
		StatService.onResume(this);
		loadCurrentUser();
	}

	/**
	 * Durations of 0, 1500 and 3000 ms are given to ToastHelper.
	 */
	public final void showToast(String content) {
		ToastHelper.show(getApplication(), content, 0L);
	}

	public final void showShortToast(String content) {
		ToastHelper.show(getApplication(), content, 1500L);
	}

	public final void showLongToast(String content) {
		ToastHelper.show(getApplication(), content, 3000L);
	}

	public static void cancelToast() {
		ToastHelper.cancel();
	}

	public static void doNothing() {
		;
	}

	public final void openIndexActivity() {

		Intent intent = new Intent(this, IndexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * A missing file or any read error leaves json as "[]", so parseList receives an empty array.
	 */
	public final ArrayList readJsonList(String fileName,
			Class c) {
		String json = "[]";
		try {

			FileInputStream fileIn = this.openFileInput(fileName);
			byte[] buffer = new byte[fileIn.available()];
			fileIn.read(buffer);
			fileIn.close();
			json = EncodingUtils.getString(buffer, "UTF-8");

		} catch (Exception e) {
			;
		}
		return JsonUtils.parseList(json, c);
	}

	public final void saveJsonList(String fileName, ArrayList list, Class t) {
		// A null or empty list writes nothing, so any earlier file stays as it is.
		if (list == null || list.isEmpty()) {
			return;
		}

		Gson gson = new Gson();

		StringBuilder json = new StringBuilder();
		json.append("[");
		int length = list.size();
		for (int i = 0; i < length; i++) {
			json.append(gson.toJson(list.get(i), t));
			json.append(",");
		}
		// Removes the trailing comma; for example one element gives "[x," and then "[x]".
		length = json.length();
		json.replace(length - 1, length, "");
		json.append("]");

		try {
			FileOutputStream fos = this.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(json.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public final void savePreferenceString(String key, String value) {
		SharedPreferences.Editor e = preferences.edit();
		e.putString(key, value);
		e.commit();
	}

	public final void savePreferenceBoolean(String key, boolean value) {
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public final void savePreferenceInt(String key, int value) {
		SharedPreferences.Editor e = preferences.edit();
		e.putInt(key, value);
		e.commit();
	}

	/**
	 * Shows f, adding it into containId the first time. It hides showFragment unless it is the
	 * same fragment, and commits only while the activity is not finishing.
	 */
	public final void switchFragment(Fragment f, Fragment showFragment,
			int containId) {
		FragmentManager fm = getFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.add(containId, f);
		}
		if (showFragment != null && showFragment.isAdded() && f != showFragment) {
			ft.hide(showFragment);
		}

		if (isFinishing()) {
			;
		} else {
			ft.commit();
		}
	}
}
