/*
 * Sets up a search screen whose results come from one of two tasks, chosen by type. 0 runs
 * TravelSearchTask and any other value runs UserSearchTask. onCreate picks the starting type and
 * label from the caller's from extra, hides the result list until a search runs, and routes
 * clicks, editor actions, list items and pulls to the listeners held in fields. A popup under the
 * type label offers the two types, and refreshSearch restarts from page 1 for whichever type is
 * current.
 */
package com.belbenex.lvke;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbenex.lvke.bean.TravellerBean;
import com.belbenex.lvke.util.PopupLayoutListener;
import com.belbenex.lvke.util.PopupWindowUtils;
import com.belbenex.lvke.view.MViewPager;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

public class SearchActivity extends BaseActivity {
	/**
	 * Reset to 1 by refreshSearch before each new search.
	 */
	int page = 1;
	/**
	 * 0 runs the travel search and 1 the user search, as refreshSearch and onCreate use it.
	 */
	int type = 0;
	TextView typeView;
	EditText searchInput;
	PullRefreshListView resultList;
	TravelResultAdapter travelAdapter;
	UserResultAdapter diaryAdapter;
	View progressLayer;
	TextView progressText;
	View progressBar;
	private MViewPager pager;
	private SearchPagerAdapter pagerAdapter;

	String from;

	private View.OnClickListener clickListener = new SearchClickListener(this);
	private TextView.OnEditorActionListener editorListener = new SearchEditorActionListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(this);
	private OnRefreshListener refreshListener = new SearchRefreshListener(this);

	/**
	 * The follow and unfollow helpers pass the bean and the clicked view on to their tasks.
	 */
	static void followTraveller(SearchActivity activity, View view, TravellerBean bean) {
		new FollowTravellerTask(activity, bean, view).execute(new Void[0]);
	}

	/**
	 * Passes the list, page number and the progress and append flags straight through to
	 * SearchPageTask.
	 */
	static void loadPage(SearchActivity activity, PullRefreshListView listView, int page,
			boolean showProgress, boolean append) {
		new SearchPageTask(activity, listView, page, showProgress, append).execute(new Void[0]);
	}

	static void unfollowTraveller(SearchActivity activity, View view, TravellerBean bean) {
		new UnfollowTravellerTask(activity, bean, view).execute(new Void[0]);
	}

	// Restarts the search from the first page for the current type
	static void refreshSearch(SearchActivity activity) {
		// The page is reset before either task starts, so both search from the first page.
		activity.page = 1;
		if (activity.type == 0) {
			activity.loadCurrentUser();
		} else {
			activity.loadDiaries();
		}
	}

	final void loadCurrentUser() {
		new TravelSearchTask(this).execute(new Void[0]);
	}

	// Shows a popup under the type label to switch between user and travel search
	static void showTypePopup(SearchActivity activity) {
		// The popup is inflated with the application context, not the activity.
		Context context = activity.getApplicationContext();
		TextView anchor = activity.typeView;
		// The item order here is the order the popup lists the types in.
		String[] types = {"用户", "旅行"};
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
		PopupWindow window = PopupWindowUtils.createPopupWindow(view);
		ListView listView = (ListView) view.findViewById(R.id.lv_pw);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.popupwindow_item, R.id.tv_pw, types));
		view.getViewTreeObserver().addOnGlobalLayoutListener(new PopupLayoutListener(view, window, anchor));
		// Shown at 0,0 at first. The layout listener receives the view, window and anchor once the
		// popup is laid out.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		// The window rides on the list's tag, and the item listener receives that same list.
		listView.setTag(window);
		listView.setOnItemClickListener(new SearchTypeItemClickListener(activity, listView));
	}

	final void loadDiaries() {
		new UserSearchTask(this).execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// The value is kept in a local; the from field is not set here.
		String source = getIntent().getStringExtra("from");

		typeView = (TextView) findViewById(R.id.tv_search_type);
		searchInput = (EditText) findViewById(R.id.et_search);
		resultList = (PullRefreshListView) findViewById(R.id.lv_result);
		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		pager = (MViewPager) findViewById(R.id.vp);

		progressLayer.setBackgroundResource(R.color.bg_color);
		pagerAdapter = new SearchPagerAdapter(this, (byte) 0);
		pager.setAdapter(pagerAdapter);

		// Any other source keeps type 0 and the label from the layout. The extra must be present,
		// since equals is called on it.
		if (source.equals("TravelListFragment")) {
			type = 0;
			typeView.setText("旅行");
		} else if (source.equals("DiaryListFragment")) {
			type = 1;
			typeView.setText("用户");
		}

		progressText.setOnClickListener(clickListener);

		typeView.setOnClickListener(clickListener);
		findViewById(R.id.bt_cancel).setOnClickListener(clickListener);
		findViewById(R.id.iv_inverted_triangle).setOnClickListener(
				clickListener);

		// The result list stays hidden until a search has results to show.
		resultList.setVisibility(View.GONE);
		resultList.addFooter(getLayoutInflater().inflate(R.layout.footer, null));

		resultList.setOnRefreshListener(refreshListener);
		resultList.setImageLoader(imageLoader);
		resultList.setOnItemClickListener(itemClickListener);
		// Both adapters are created up front, and the byte argument is ignored.
		travelAdapter = new TravelResultAdapter(this, (byte) 0);
		diaryAdapter = new UserResultAdapter(this);

		searchInput.setOnEditorActionListener(editorListener);
	}
}
