/*
 * Lists the stored accounts under an add-account footer and switches the current account. onResume
 * reloads every account row into accounts and accountCount, which the adapter reads, and shows the
 * current name. A row tap rewrites the current flag in the account table and then calls onResume
 * again. onResume sends ACTION_ACCOUNT_CHANGED inside the app when a non-null userId read before
 * super.onResume differs from the one read after it. The footer opens the login screen.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.Columns;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.receiver.Actions;

import java.util.ArrayList;
import java.util.List;

import app.database.UserColumns;

public class AccountManageActivity extends BaseActivity {
	private ImageButton backButton;
	private TextView nameView;
	private ListView accountList;
	private View footerView;
	ArrayList accounts;
	/**
	 * Size of accounts, or 0 when the query gave null. The adapter count and the tap bounds check
	 * both rely on it, so accounts is never indexed while null.
	 */
	int accountCount = 0;
	/**
	 * Holds the activity and reads accountCount and accounts on demand, so a reload only needs
	 * notifyDataSetChanged.
	 */
	private AccountAdapter adapter = new AccountAdapter(this, (byte) 0);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);

		backButton = findViewById(R.id.ib_back);
		nameView = findViewById(R.id.name);
		backButton.setOnClickListener(new BackButtonListener(this));

		accountList = findViewById(R.id.account_list);
		footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_view_account, null);
		footerView.setOnClickListener(new FooterClickListener(this));

		// Added before setAdapter, as older Android versions require; it sits after the last
		// account row.
		accountList.addFooterView(footerView);
		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		// userId is read before and after super.onResume so that a change made there can be detected.
		final String before = this.userId;
		super.onResume();
		String after = this.userId;
		// Nothing is broadcast when the earlier userId was null. setPackage limits delivery to this
		// app.
		if (before != null && !before.equals(after)) {
			final Intent localIntent = new Intent(Actions.ACTION_ACCOUNT_CHANGED);
			localIntent.setPackage(getPackageName());
			sendBroadcast(localIntent);
		}
		nameView.setText(new StringBuilder(String.valueOf(username)).toString());

		accountCount = 0;
		// A new helper is made on each resume and closed after the query, so no database handle
		// stays open between resumes.
		DbHelper helper = new DbHelper(getApplicationContext());
		accounts = helper.query(AccountTable.TABLE_NAME, null, null);
		if (accounts != null) {
			accountCount = accounts.size();
		}
		helper.db.close();
		adapter.notifyDataSetChanged();
	}

	private static final class BackButtonListener implements View.OnClickListener {
		private final AccountManageActivity activity;

		BackButtonListener(AccountManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 添加账号：打开登录页，登录的账号成为当前账号 */
	private static final class FooterClickListener implements View.OnClickListener {
		private final AccountManageActivity activity;

		FooterClickListener(AccountManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/** 切换账号：点中的账号成为当前账号，onResume 随后发出 ACTION_ACCOUNT_CHANGED */
	private static final class ItemClickListener implements AdapterView.OnItemClickListener {
		private final AccountManageActivity activity;

		ItemClickListener(AccountManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer's position equals accountCount. With 3 accounts, positions 0 to 2 switch
			// accounts and position 3 returns here, leaving the footer's own listener to act.
			if (position >= activity.accountCount) {
				return;
			}
			UserBean user = (UserBean) activity.accounts.get(position);
			DbHelper helper = new DbHelper(activity.getApplicationContext());
			// One statement sets the flag to '1' on rows whose user id equals the tapped u_id and
			// to '0' on all others. This clears the previous current account in the same step, and
			// the id is bound as an argument.
			helper.db.execSQL("UPDATE " + AccountTable.TABLE_NAME + " SET " + Columns.USER_CURRENT
					+ "=(CASE WHEN " + UserColumns.userId + "=? THEN '1' ELSE '0' END)", new Object[]{user.u_id});
			helper.db.close();
			// Called directly, so the list and name reload and the userId comparison runs at once.
			activity.onResume();
		}
	}

	private static final class AccountAdapter extends TextRowsAdapter {

		AccountAdapter(AccountManageActivity activity, byte unused) {
			super(activity);
		}

		@Override
		public int getCount() {
			return ((AccountManageActivity) activity).accountCount;
		}

		@Override
		List<?> rows() {
			return ((AccountManageActivity) activity).accounts;
		}

		@Override
		String[] texts(Object row) {
			return new String[]{((UserBean) row).u_name};
		}
	}
}
