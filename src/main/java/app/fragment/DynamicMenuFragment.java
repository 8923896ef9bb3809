/*
 * Lists the message box's dynamic categories with their unread counts, loaded through
 * DynamicMessageApi. onCreateView only sets up the views and shows the loading view; the request
 * runs in onResume and again on pull-to-refresh, and each reply either replaces all rows or, on
 * error, keeps them.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.dynamic.adapter.DynamicMenuAdapter;
import app.net.api.DynamicMessageApi;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.DynamicMenuBean;

import java.util.ArrayList;

/**
 * 消息盒子的动态页：每种动态一行（标题、说明、未读数），点击进入DynamicActivity。
 * The menu is reloaded on every resume, so the counts drop after the user has read a list.
 */
public class DynamicMenuFragment extends BaseFragment implements DynamicMessageApi.UnreadDynamicListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private TextView none;
    private DynamicMenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dynamic_menu_fragment, container, false);
        refreshLayout = rootView.findViewById(R.id.refresh_in_dynamic_menu);
        RecyclerView menuList = rootView.findViewById(R.id.rv_dynamic_menu);
        none = rootView.findViewById(R.id.tv_none_dynamic);

        adapter = new DynamicMenuAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);
        // The menu is a single list, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Stays up until onUnreadLoaded or onUnreadError, since the first request is made by
        // onResume.
        showLoading(true, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show too, so onCreateView needs no load of its own.
        loadMenus();
    }

    private void onRefresh(RefreshLayout layout) {
        loadMenus();
    }

    private void loadMenus() {
        DynamicMessageApi api = new DynamicMessageApi(getCommonParams());
        api.setOnLoadUnreadDynamicListener(this);
        api.loadUnreadCount();
    }

    @Override
    public void onUnreadLoaded(ArrayList<DynamicMenuBean> menus) {
        if (getContext() == null) return;
        // Replaces the rows rather than appending, so repeated reloads never duplicate categories.
        adapter.menus.clear();
        adapter.menus.addAll(menus);
        adapter.notifyDataSetChanged();
        // The empty text is written again on success because onUnreadError may have left an error
        // message in the same view.
        none.setVisibility(menus.size() == 0 ? View.VISIBLE : View.GONE);
        none.setText("没有任何动态信息~");
        refreshLayout.finishRefresh();
        showLoading(false, rootView);
    }

    @Override
    public void onUnreadError(int errorCode, String errorMsg) {
        if (getContext() == null) return;
        // Rows already shown stay; an empty list shows the error text.
        if (adapter.menus.size() == 0) {
            none.setVisibility(View.VISIBLE);
            none.setText(errorMsg);
        }
        refreshLayout.finishRefresh(false);
        showLoading(false, rootView);
    }
}
