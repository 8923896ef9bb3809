/*
 * Shows diaries stored in the local CACHE_DIARY table with status '0' and lets the user clear them
 * or send them all. The click listener is also a main-thread Handler. Send-all gets a token
 * through OssTokenApi, OssClientTask supplies an ImageUploader, and each diary's photo is
 * uploaded. Upload messages arrive in handleMessage, which marks the row '1' and drops it from the
 * list; for a diary with text it starts DiaryText to find the note created for that photo and
 * write the text onto it.
 */
package com.belbenex.lvke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.bean.NoPublishedDiaryBean;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.Columns;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.OssConfig;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import app.net.api.NoteRemoteLoader;
import app.net.api.OssClientTask;
import app.net.api.OssTokenApi;
import app.net.api.TravelApi;
import app.oss.ImageUploader;

public class CacheDiaryActivity extends BaseActivity {

	ImageButton backButton;
	ImageButton clearAllButton;
	private ListView listView;
	TextView tipView;
	Button sendAllButton;
	/**
	 * Raw list from queryList; it may be null, which onCreate checks.
	 */
	ArrayList diaries;
	CacheDiaryAdapter adapter = new CacheDiaryAdapter(this, (byte) 0);

	private View.OnClickListener clickListener = new CacheDiaryClickListener(this);

	public void onBackPressed() {
		finish();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_diary);

		backButton = findViewById(R.id.ib_back);
		clearAllButton = findViewById(R.id.ib_clear_all);
		listView = findViewById(R.id.lv_cache_diary);
		tipView = findViewById(R.id.tv_tip);
		sendAllButton = findViewById(R.id.bt_send_all);

		listView.setAdapter(adapter);

		// Clear and send stay hidden until the query finds rows, so with a null list they cannot
		// be reached.
		clearAllButton.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		sendAllButton.setVisibility(View.GONE);

		backButton.setOnClickListener(clickListener);
		clearAllButton.setOnClickListener(clickListener);
		sendAllButton.setOnClickListener(clickListener);

		DbHelper dbHelper = new DbHelper(getApplicationContext());
		diaries = dbHelper.queryList(AccountTable.CACHE_DIARY,
				Columns.DIARY_STATUS + "='0'", null);
		dbHelper.db.close();
		adapter.notifyDataSetChanged();
		if (diaries == null || diaries.size() == 0) {
			tipView.setText("没有缓存笔记");
			tipView.setVisibility(View.VISIBLE);

		} else {
			clearAllButton.setVisibility(View.VISIBLE);
			sendAllButton.setVisibility(View.VISIBLE);
		}
	}

	/** 没有缓存笔记了：显示提示，隐藏清空和发送 */
	final void showEmpty() {
		adapter.notifyDataSetChanged();
		tipView.setText("没有缓存笔记");
		tipView.setVisibility(View.VISIBLE);
		clearAllButton.setVisibility(View.GONE);
		sendAllButton.setVisibility(View.GONE);
	}

	/**
	 * Back; clear all (the unsent rows are deleted); send all: each cached diary's photo is
	 * published into its travel as the current version publishes photos (OSS token 100, then the
	 * upload whose callback makes the note), and a sent one is marked '1' and leaves the list; its
	 * text then goes onto that note (DiaryText).
	 */
	private static final class CacheDiaryClickListener extends Handler
			implements View.OnClickListener, OssTokenApi.TokenListener, OssClientTask.OssTaskListener {
		private final CacheDiaryActivity activity;
		private HashMap<String, String> params;
		/** 本次发送的批次，如发布页一样由用户 id 和随机数组成 */
		private String patchId;

		CacheDiaryClickListener(CacheDiaryActivity activity) {
			// Bound to the main looper, so handleMessage may touch views whichever thread posts
			// the message.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				activity.finish();
				break;
			case R.id.ib_clear_all:
				DbHelper helper = new DbHelper(activity.getApplicationContext());
				// Deletes only unsent rows; rows already marked '1' stay in the table.
				helper.db.delete(AccountTable.CACHE_DIARY, Columns.DIARY_STATUS + "='0'", null);
				helper.db.close();
				activity.diaries.clear();
				activity.showEmpty();
				break;
			default:
				// The button is re-enabled by the failure paths: a token error, a task failure or
				// message 4.
				activity.sendAllButton.setEnabled(false);
				params = RequestUtils.buildRequestParams(activity, activity.currentUser);
				// Math.random()*9+1 lies in [1,10), so the suffix is a six-digit number from
				// 100000 to 999999. For example 0.5 gives 5.5 × 100000 = 550000, and the batch id
				// becomes "<userId>_550000".
				patchId = activity.userId + "_" + (int) ((Math.random() * 9 + 1) * 100000);
				new OssTokenApi(params, this).requestToken(100);
				break;
			}
		}

		@Override
		public void onTokenSuccess(OSSFederationCredentialProvider credentialProvider, OssConfig config) {
			OssClientTask.start(activity, config, credentialProvider, this, this);
		}

		@Override
		public void onTokenError(int tokenRequestType, String errMessage) {
			activity.sendAllButton.setEnabled(true);
			activity.showShortToast(errMessage);
		}

		@Override
		public void onTaskSucceeded(ImageUploader uploader) {
			// The object name uses the diary's list position at send time, userId_n. Coordinates
			// that are null or unparsable become 0.
			for (int n = 0; n < activity.diaries.size(); n++) {
				NoPublishedDiaryBean diary = (NoPublishedDiaryBean) activity.diaries.get(n);
				TmpUploadImage image = new TmpUploadImage();
				image.setPath(diary.npd_image_path);
				image.setFileName(FileUtils.buildFileName(activity.userId + "_" + n, diary.npd_image_path));
				image.setOid(diary.npd_travel_id);
				image.setLatitude(parse(diary.npd_latitude));
				image.setLongitude(parse(diary.npd_longitude));
				image.setAddress(diary.npd_address == null ? "" : diary.npd_address);
				image.setCreaTime(diary.npd_datetime);
				image.setShowLocation(1);
				// app_id, device and version come from the common parameters built on click.
				uploader.uploadTmpImage(image, activity.userId, "add", params.get("app_id"),
						params.get("device"), params.get("version"), patchId);
			}
		}

		@Override
		public void onTaskFailed() {
			onTokenError(0, "发送失败");
		}

		private static double parse(String value) {
			try {
				return Double.parseDouble(value);
			} catch (Exception e) {
				return 0;
			}
		}

		/** UploadNotifier: 3 a photo sent (obj its TmpUploadImage), 4 a failure */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				activity.sendAllButton.setEnabled(true);
				activity.showShortToast("发送失败");
			} else if (msg.what == 3) {
				TmpUploadImage image = (TmpUploadImage) msg.obj;
				String path = image.getPath();
				DbHelper helper = new DbHelper(activity.getApplicationContext());
				// Rows are matched by image path. Every row and every list entry with that path is
				// marked or removed, and walking the list backwards keeps indices valid during
				// removal.
				helper.db.execSQL("UPDATE " + AccountTable.CACHE_DIARY + " SET " + Columns.DIARY_STATUS
						+ "='1' WHERE npd_image_path=?", new Object[]{path});
				helper.db.close();
				for (int n = activity.diaries.size() - 1; n >= 0; n--) {
					NoPublishedDiaryBean diary = (NoPublishedDiaryBean) activity.diaries.get(n);
					if (path.equals(diary.npd_image_path)) {
						// Only text that is not blank starts the search for the note, beginning at
						// page 1.
						if (diary.npd_diary_content != null && !diary.npd_diary_content.trim().isEmpty()) {
							new DiaryText(image, diary.npd_diary_content.trim()).load(1);
						}
						activity.diaries.remove(n);
					}
				}
				activity.adapter.notifyDataSetChanged();
				if (activity.diaries.isEmpty()) {
					activity.showEmpty();
				}
			}
		}

		/**
		 * 把缓存笔记的文字写到它的照片刚生成的笔记上：如发布后的已上传照片列表，逐页读游记的笔记
		 * (travel_notes_v3)，图片为这张照片（对象名）的即是，再以 modify_note_comb_v3 写入文字。
		 */
		private final class DiaryText implements NoteRemoteLoader.UpdateNotesListener, TravelApi.UpdateNoteListener {
			private final TmpUploadImage image;
			private final TmpNote note = new TmpNote();

			DiaryText(TmpUploadImage image, String text) {
				this.image = image;
				// The note carries the user id, the text and flag "N"; its id is filled in once
				// the matching note is found.
				note.setUid(activity.userId);
				note.setText(text);
				note.setUpdateFlag("N");
			}

			void load(int page) {
				NoteRemoteLoader loader = new NoteRemoteLoader();
				loader.setCommonParams(params);
				loader.setOnUpdateNotesListener(this);
				loader.loadTravelNotes(page, image.getOid());
			}

			@Override
			public void onNotesLoaded(int page, ArrayList<LkNote> notes) {
				for (LkNote created : notes) {
					// The first note whose picture contains this upload's file name wins, and
					// paging stops there.
					if (created.getPic() != null && created.getPic().contains(image.getFileName())) {
						note.setId(created.getId());
						TravelApi api = new TravelApi();
						api.setExtraParams(params);
						api.setOnUpdateNoteListener(this);
						api.updateNote(note);
						return;
					}
				}
				// A non-empty page without a match moves on to the next page. An empty page ends
				// the search with no message.
				if (!notes.isEmpty()) {
					load(page + 1);
				}
			}

			@Override
			public void onNotesError(int code, String msg) {
				// Loading errors and the no-data case show a toast, the same as a failed update.
				onNoteUpdateError(code, null, msg);
			}

			@Override
			public void onNotesNoData(int page) {
				onNoteUpdateError(0, null, "笔记文字发送失败");
			}

			@Override
			public void onNoteUpdated(LkNote updated) {
			}

			@Override
			public void onNoteUpdateError(int statusCode, String id, String msg) {
				activity.showShortToast(msg);
			}
		}
	}

	/** 缓存笔记：内容和时间 */
	private static final class CacheDiaryAdapter extends TextRowsAdapter {

		CacheDiaryAdapter(CacheDiaryActivity activity, byte unused) {
			super(activity);
		}

		@Override
		List<?> rows() {
			return ((CacheDiaryActivity) activity).diaries;
		}

		@Override
		String[] texts(Object row) {
			NoPublishedDiaryBean diary = (NoPublishedDiaryBean) row;
			return new String[]{diary.npd_diary_content, diary.npd_datetime};
		}
	}
}
