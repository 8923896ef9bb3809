package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

/**
 * A ListView with a pull-down header (reload) and a pull-up footer (next page). Header and footer
 * are layouts holding a TextView tv for the hint and a progress view pb shown while loading.
 */
public class PullRefreshListView extends PullRefreshBaseView {

	private TextView headerText;
	private View headerProgress;
	private TextView footerText;
	private View footerProgress;

	public PullRefreshListView(Context context) {
		super(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbsListView createListView(Context context, AttributeSet attrs, int defStyle) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	public void addHeader(View header) {
		setHeaderView(header);
	}

	public void addFooter(View footer) {
		setFooterView(footer);
	}

	public void setHeader(View header) {
		setHeaderView(header);
	}

	public void setFooter(View footer) {
		setFooterView(footer);
	}

	@Override
	protected void bindHeaderOrFooter(boolean isHeader, View view) {
		// PullRefreshBaseView measures header and footer at their fixed height.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * App.density)));
		if (isHeader) {
			headerText = view.findViewById(R.id.tv);
			headerProgress = view.findViewById(R.id.pb);
		} else {
			footerText = view.findViewById(R.id.tv);
			footerProgress = view.findViewById(R.id.pb);
		}
		setPullText(isHeader);
	}

	private void showHint(boolean isHeader, String text, boolean loading) {
		TextView textView = isHeader ? headerText : footerText;
		View progress = isHeader ? headerProgress : footerProgress;
		if (textView != null) {
			textView.setText(text);
		}
		if (progress != null) {
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void setPullText(boolean isHeader) {
		showHint(isHeader, isHeader ? "下拉刷新" : "上拉加载更多", false);
	}

	@Override
	protected void setUpText(boolean isHeader) {
		showHint(isHeader, isHeader ? "松开刷新" : "松开加载更多", false);
	}

	@Override
	protected void setRefreshText(boolean isHeader) {
		showHint(isHeader, isHeader ? "正在刷新..." : "正在加载...", true);
	}

	/**
	 * -1: nothing more to load (a footer pull loads nothing until the next refresh); 0: failed;
	 * 1: done. The header or footer then slides away, at once when fast.
	 */
	@Override
	protected void setHintText(int i, boolean fast) {
		boolean isHeader = isState(true);
		String text = i == -1 ? "没有更多了" : (i == 0 ? "加载失败" : "加载完成");
		showHint(isHeader, text, false);
		if (i == -1) {
			state = -1;
		}
		if (fast) {
			new ScrollToTopRunnable(this).run();
		} else {
			scrollToTopDelayed();
		}
	}
}
