/*
 * Fetches a user's yearly note statistics once on open through NoteRemoteLoader and shows them
 * with NotesYearAdapter, which also receives the user id. The progress indicator is shown before
 * the request and hidden by each of the three callbacks. A successful result replaces the
 * adapter's years. No-data and error results only show the message and keep whatever list is
 * already there.
 */
package com.belbenex.lvke.activity.travel;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.NoteRemoteLoader;
import app.ui.adapter.NotesYearAdapter;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.NotesYearsStatisBean;

import java.util.ArrayList;

/**
 * 用户的旅记统计：按年份列出，每年下面是可点击的统计项（如月份），点击后打开对应的笔记列表。
 * 用户id由 "uid" 传入；查看别人时还传入 "username"。
 */
public class UserNotesStatisticActivity extends BaseActivity implements NoteRemoteLoader.UserStatisListener {
    private String uid;
    private NotesYearAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_statistic);
        // Passed to both the adapter and the loader; it is null if the extra is missing.
        uid = getIntent().getStringExtra("uid");
        String username = getIntent().getStringExtra("username");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 从个人主页进入时显示对方的名字，从"我的"进入时是自己的旅记（经 ActionBar 设置，不被 Activity 标题覆盖）
            actionBar.setTitle(username != null && !"".equals(username) ? username + "的旅记" : "我的旅记");
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);

        RecyclerView recyclerView = findViewById(R.id.rv_notes_statistic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotesYearAdapter(this);
        adapter.setUserId(uid);
        recyclerView.setAdapter(adapter);

        loadStatistic();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadStatistic() {
        // There is no refresh on this screen, so this single request is the only load.
        setProgressVisible(true);
        NoteRemoteLoader loader = new NoteRemoteLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnGetUserNotesStatisticListener(this);
        loader.loadUserNotesStatistic(uid);
    }

    @Override
    public void onStatisLoaded(int code, ArrayList<NotesYearsStatisBean> years) {
        setProgressVisible(false);
        // The years list is cleared before adding, so a repeated callback replaces the data
        // instead of duplicating it.
        adapter.years.clear();
        adapter.years.addAll(years);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStatisNoData(int code, String msg) {
        setProgressVisible(false);
        // The list stays empty, because no earlier load could have filled it.
        showShortToast(msg);
    }

    @Override
    public void onStatisError(int code, String msg) {
        setProgressVisible(false);
        showShortToast(msg);
    }
}
