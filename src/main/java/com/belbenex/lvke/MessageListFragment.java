/*
 * Base of the paged message tabs. onCreateView builds the list and requests page 1. Subclasses
 * fetch pages in load and report back through loaded or failed, and items is the one list the
 * adapter reads.
 */
package com.belbenex.lvke;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息页的一个标签（评论、私信）：分页列表，下拉重新加载，上拉加载下一页。每行一个头像、名字和内容（PictureRowsAdapter）。
 */
abstract class MessageListFragment<T> extends Fragment {

	PullRefreshListView listView;
	TextView hintView;
	final ArrayList<T> items = new ArrayList<T>();
	/**
	 * The last page that returned rows; only loaded advances it.
	 */
	int page = 1;

	private PictureRowsAdapter adapter;

	/** 请求第 page 页，结果交给 loaded 或 failed */
	abstract void load(int page);

	/** A row's avatar url, name and text. */
	abstract String[] texts(T item);

	abstract void open(T item);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_tab, container, false);
		listView = view.findViewById(R.id.lv);
		hintView = view.findViewById(R.id.tv);
		adapter = new PictureRowsAdapter(host()) {
			List<?> rows() {
				return items;
			}

			@SuppressWarnings("unchecked")
			String[] texts(Object row) {
				return MessageListFragment.this.texts((T) row);
			}
		};
		listView.setAdapter(adapter);
		listView.addHeader(inflater.inflate(R.layout.header, null));
		listView.addFooter(inflater.inflate(R.layout.footer, null));
		// isHeader marks a pull-down, which reloads page 1. A pull-up asks for the page after the
		// last loaded one, for example page 3 after page 2.
		listView.setOnRefreshListener(isHeader -> load(isHeader ? 1 : page + 1));
		listView.setOnItemClickListener((parent, v, position, id) -> open(items.get(position)));
		listView.setImageLoader(host().imageLoader);
		load(1);
		return view;
	}

	BaseActivity host() {
		return (BaseActivity) getActivity();
	}

	HashMap<String, String> params() {
		return RequestUtils.buildRequestParams(getActivity(), host().currentUser);
	}

	/** 第 1 页替换列表，空页表示没有更多了 */
	void loaded(int page, List<T> list) {
		// A reply that arrives after the fragment has left its activity is dropped, since
		// getActivity is then null and host() would fail.
		if (getActivity() == null) {
			return;
		}
		// Page 1 clears first, so a refresh that comes back empty leaves the list empty and the
		// hint shown.
		if (page == 1) {
			items.clear();
		}
		if (list == null || list.isEmpty()) {
			listView.setEnded();
		} else {
			items.addAll(list);
			this.page = page;
			listView.setSuccessed(false);
		}
		adapter.notifyDataSetChanged();
		hintView.setText("暂无消息");
		hintView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void failed() {
		if (getActivity() == null) {
			return;
		}
		listView.setFailed(true);
		host().showShortToast("网络连接有误");
	}
}
