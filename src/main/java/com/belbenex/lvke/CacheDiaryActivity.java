package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.Columns;
import com.belbenex.lvke.db.DbHelper;

import java.util.ArrayList;

/**
 * Lists cached diaries whose DIARY_STATUS is '0', with actions to clear or send them all.
 */
public class CacheDiaryActivity extends BaseActivity {

	ImageButton backButton;
	ImageButton clearAllButton;
	private ListView listView;
	TextView tipView;
	Button sendAllButton;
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

		backButton = (ImageButton) findViewById(R.id.ib_back);
		clearAllButton = (ImageButton) findViewById(R.id.ib_clear_all);
		listView = (ListView) findViewById(R.id.lv_cache_diary);
		tipView = (TextView) findViewById(R.id.tv_tip);
		sendAllButton = (Button) findViewById(R.id.bt_send_all);

		listView.setAdapter(adapter);

		// All three views start hidden; the query result below decides which ones to show.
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
		// A null or empty result shows the tip and keeps the clear and send buttons hidden.
		if (diaries == null || diaries.size() == 0) {
			tipView.setText("没有缓存笔记");
			tipView.setVisibility(View.VISIBLE);

		} else {
			clearAllButton.setVisibility(View.VISIBLE);
			sendAllButton.setVisibility(View.VISIBLE);
		}
	}
}
