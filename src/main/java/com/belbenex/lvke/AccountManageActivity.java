package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.receiver.Actions;

import java.util.ArrayList;

public class AccountManageActivity extends BaseActivity {
	private ImageButton backButton;
	private TextView nameView;
	private ListView accountList;
	private View footerView;
	ArrayList accounts;
	int accountCount = 0;
	private AccountAdapter adapter = new AccountAdapter(this, (byte) 0);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		nameView = (TextView) findViewById(R.id.name);
		backButton.setOnClickListener(new BackButtonListener(this));

		accountList = (ListView) findViewById(R.id.account_list);
		footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_view_account, null);
		footerView.setOnClickListener(new FooterClickListener(this));

		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once a list has an adapter.
		accountList.addFooterView(footerView);
		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		// uid is read before and after super.onResume so that a change made there can be detected.
		final String before = this.uid;
		super.onResume();
		String after = this.uid;
		// Nothing is broadcast when the earlier uid was null. setPackage limits delivery to this
		// app.
		if (before != null && !before.equals(after)) {
			final Intent localIntent = new Intent(Actions.ACTION_ACCOUNT_CHANGED);
			localIntent.setPackage(getPackageName());
			sendBroadcast(localIntent);
		}
		nameView.setText(new StringBuilder(String.valueOf(userName)).toString());

		// The count is reset first, so a null query result leaves it at 0 rather than at a stale
		// value.
		accountCount = 0;
		DbHelper helper = new DbHelper(getApplicationContext());
		accounts = helper.query(AccountTable.TABLE_NAME, null, null);
		if (accounts != null) {
			accountCount = accounts.size();
		}
		helper.db.close();
		adapter.notifyDataSetChanged();
	}
}
