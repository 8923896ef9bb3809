/*
 * Screen for editing the current user's city, e-mail, summary, gender and avatar. onCreate fills
 * the form from the intent extras "address", "email", "bio" and "gender" and starts a
 * LoadUserInfoTask, while the listener objects hold this activity and call back into its static
 * helpers. The avatar goes through a chain of results: gallery pick (REQUEST_PICK_IMAGE) or camera
 * capture (REQUEST_CAPTURE_IMAGE), then HandleImageActivity (REQUEST_HANDLE_IMAGE), then the
 * system crop (REQUEST_CROP), then UploadAvatarTask. Going back returns the non-null address,
 * email, bio and gender fields and the avatarAltered flag to the caller with RESULT_OK.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FileNameUtil;

import java.io.File;
import java.util.regex.Pattern;

public class AlterUserInfosActivity extends BaseActivity {

	/**
	 * Request codes read by onActivityResult; each is final with a constant initializer, which
	 * lets it serve as a switch case label.
	 */
	public final int REQUEST_PICK_IMAGE = 100;
	private final int REQUEST_CAPTURE_IMAGE = 200;
	private final int REQUEST_HANDLE_IMAGE = 300;
	private final int REQUEST_CROP = 400;

	private LinearLayout parentLayout;
	RelativeLayout headerLayout;
	ImageButton backButton;
	Button saveButton;
	ImageView avatarView;
	private TextView usernameView;
	EditText cityEdit;
	EditText mailEdit;
	EditText summaryEdit;
	RadioButton menRadio;
	RadioButton womenRadio;
	RadioButton secrecyRadio;

	/**
	 * The image paths are built by appending "LvKe/..." to this value with no separator added.
	 */
	String storageDir;
	/**
	 * Set by takePhoto before the camera starts, because the camera writes to the "output" URI and
	 * the capture branch has no other way to learn the path.
	 */
	String cameraImagePath;
	/**
	 * Fixed in onCreate; the crop intent writes its result here.
	 */
	String cropImagePath;

	String address;
	String email;
	String bio;
	String gender;

	/**
	 * 1 for men, 2 for women, 0 for secrecy, as mapped from the "gender" extra in onCreate.
	 */
	int genderIndex = 0;

	/**
	 * Set only through markAvatarAltered and sent back as "alter_avatar" when leaving.
	 */
	boolean avatarAltered = false;

	/**
	 * Built at construction with this activity, so they exist before onCreate attaches them to the
	 * views.
	 */
	private View.OnClickListener clickListener = new AlterInfoClickListener(this);
	private View.OnTouchListener touchListener = new AlterInfoTouchListener(this);
	private CompoundButton.OnCheckedChangeListener checkedListener = new AlterInfoCheckedListener(
			this);

	// An empty address is accepted; otherwise it must look like an e-mail address
	static boolean isEmailValid(AlterUserInfosActivity activity, String mail) {
		// The pattern is anchored with ^ and $ and allows surrounding spaces, so it must match the
		// whole text. For example "a.b@x-y.com" passes, but "user@host" fails because a final dot
		// and letters are required.
		boolean valid;
		if (!"".equals(mail)
				&& !Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
						.matcher(mail).find()) {
			activity.showShortToast("邮箱格式错误");
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Trimmed field texts go to SaveUserInfoTask together with the progress dialog. The task takes
	 * summary before mail.
	 */
	static void saveUserInfo(AlterUserInfosActivity activity) {
		Dialog dialog = DialogUtil.createProgressDialog(activity, "正在保存");
		String city = activity.cityEdit.getText().toString().trim();
		String mail = activity.mailEdit.getText().toString().trim();
		String summary = activity.summaryEdit.getText().toString().trim();
		new SaveUserInfoTask(activity, city, summary, mail, dialog).start(new Void[0]);
	}

	/**
	 * Offers two sources, the phone album and the phone camera. The item listener receives both
	 * the activity and the dialog.
	 */
	static void showAvatarDialog(AlterUserInfosActivity activity) {
		Dialog dialog = DialogUtil.createListDialog(activity, "选择头像",
				new String[] { "手机相册", "手机拍照" });
		((ListView) dialog.findViewById(R.id.lv_content))
				.setOnItemClickListener(new AvatarSourceItemClickListener(activity, dialog));
	}

	static void takePhoto(AlterUserInfosActivity activity) {
		// Creates the camera folder under the storage path if it is missing, then names a new .jpg
		// in it.
		File dir = new File(activity.storageDir + "LvKe/camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		activity.cameraImagePath = dir + "/" + FileNameUtil.generateName() + ".jpg";
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", Uri.fromFile(new File(activity.cameraImagePath)));
		activity.startActivityForResult(intent, activity.REQUEST_CAPTURE_IMAGE);
	}

	static void markAvatarAltered(AlterUserInfosActivity activity) {
		activity.avatarAltered = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on, so a cancelled step at any point simply ends the avatar
		// chain.
		switch (resultCode) {

		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:// 选择照片后
				Intent intent;
				intent = new Intent(getApplicationContext(),
						HandleImageActivity.class);
				// The gallery result hands HandleImageActivity a URI as data, while the camera
				// branch below hands it a file path extra.
				intent.setData(data.getData());
				startActivityForResult(intent, REQUEST_HANDLE_IMAGE);
				break;

			case REQUEST_CAPTURE_IMAGE:// 拍摄照片后
				intent = new Intent(getApplicationContext(),
						HandleImageActivity.class);
				intent.putExtra("path", cameraImagePath);
				startActivityForResult(intent, REQUEST_HANDLE_IMAGE);
				break;

			case REQUEST_HANDLE_IMAGE:// 照片处理完成后

				// HandleImageActivity reports the processed image under the "path" extra.
				String path = data.getStringExtra("path");
				Uri uri = Uri.fromFile(new File(path));
				intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("output", Uri.fromFile(new File(cropImagePath)));
				// The square crop is 200 density-independent pixels wide; at density 2.0 that
				// gives 400×400 px. With return-data false, the crop is written to cropImagePath
				// instead of being returned in the intent.
				int s = (int) (App.density * 200.0F);
				intent.putExtra("outputX", s);
				intent.putExtra("outputY", s);
				intent.putExtra("return-data", false);
				startActivityForResult(intent, REQUEST_CROP);
				break;
			case REQUEST_CROP:// 裁切完成后

				Dialog dialog = DialogUtil.createProgressDialog(this, "正在上传头像");
				UploadAvatarTask task = new UploadAvatarTask(this, dialog);
				task.start(new Void[0]);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Passes back only the values that are non-null, plus the avatar flag, so the caller can
		// refresh its profile view.
		Intent intent = new Intent();
		if (address != null) {
			intent.putExtra("address", address);
		}
		if (email != null) {
			intent.putExtra("email", email);
		}
		if (bio != null) {
			intent.putExtra("bio", bio);
		}
		if (gender != null) {
			intent.putExtra("gender", gender);
		}
		intent.putExtra("alter_avatar", avatarAltered);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_user_info);

		// cropImagePath is set here, before any crop result can arrive.
		storageDir = AppUtil.getStoragePath();
		cropImagePath = storageDir + "LvKe/crop.jpg";

		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		saveButton = (Button) findViewById(R.id.bt_save);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		cityEdit = (EditText) findViewById(R.id.et_city);
		mailEdit = (EditText) findViewById(R.id.et_mail);
		summaryEdit = (EditText) findViewById(R.id.et_summary);
		menRadio = (RadioButton) findViewById(R.id.rb_men);
		womenRadio = (RadioButton) findViewById(R.id.rb_women);
		secrecyRadio = (RadioButton) findViewById(R.id.rb_secrecy);
		usernameView = (TextView) findViewById(R.id.tv_username);

		parentLayout.setOnTouchListener(touchListener);
		cityEdit.setOnTouchListener(touchListener);
		headerLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);

		menRadio.setOnCheckedChangeListener(checkedListener);
		womenRadio.setOnCheckedChangeListener(checkedListener);
		secrecyRadio.setOnCheckedChangeListener(checkedListener);

		// username was loaded by BaseActivity.onCreate from the current user's row.
		usernameView.setText(username);

		LoadUserInfoTask task = new LoadUserInfoTask(this);
		task.start(new Void[0]);

		Intent intent = getIntent();

		String addr = intent.getStringExtra("address");
		String em = intent.getStringExtra("email");
		String bi = intent.getStringExtra("bio");
		String gen = intent.getStringExtra("gender");
		if (addr != null) {
			cityEdit.setText(addr);
		}

		if (em != null) {
			mailEdit.setText(em);
		}

		if (bi != null) {
			summaryEdit.setText(bi);
		}

		// A missing gender counts as "0" (secrecy). Any value other than 0, 1 or 2 checks no radio
		// button and leaves genderIndex at 0. The checked listener is already attached, so these
		// setChecked calls reach it.
		if (gen == null) {
			gen = "0";
		}
		if ("1".equals(gen)) {// 男
			genderIndex = 1;
			menRadio.setChecked(true);
		} else if ("2".equals(gen)) {// 女
			genderIndex = 2;
			womenRadio.setChecked(true);
		} else if ("0".equals(gen)) {// 保密
			genderIndex = 0;
			secrecyRadio.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after BaseActivity.onResume has reloaded the current user, so avatarUrl reflects
		// any avatar saved meanwhile.
		CoverImageOptions options = new CoverImageOptions(2, 240.0F, avatarUrl);
		imageLoader.display(avatarView, options, null);
	}
}
