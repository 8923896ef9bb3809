package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

public class SearchSelectiveTagContentActivity extends BaseActivity {
    String tagId;
    PullRefreshListView listView;
    View progressBar;
    TextView titleView;
    int page = 1;
    TagAdapter adapter;
    private View.OnClickListener clickListener = new TagClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new TagItemClickListener(this);

    /**
     * Static entry point to the private loadList for the listener and task classes.
     */
    static void requestList(SearchSelectiveTagContentActivity activity, boolean showProgress, boolean reset) {
        activity.loadList(showProgress, reset);
    }

    private void loadList(boolean showProgress, boolean reset) {
        // The task takes reset before showProgress, the reverse of this method's parameters.
        new TagLoadTask(this, reset, showProgress).execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The tag id is kept for the load task. The title is only shown.
        tagId = intent.getStringExtra("tag_id");
        String tagTitle = intent.getStringExtra("tag_title");

        setContentView(R.layout.search_selective_tag_content);

        listView = (PullRefreshListView) findViewById(R.id.lv);
        progressBar = findViewById(R.id.pb);
        titleView = (TextView) findViewById(R.id.tv);

        ((TextView) findViewById(R.id.tv_title)).setText(tagTitle);

        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        // The header and footer are attached before the adapter is set on the list.
        listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
        listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));

        adapter = new TagAdapter(this, (byte)0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new TagRefreshListener(this, (byte)0));
        listView.setOnItemClickListener(itemClickListener);
        listView.setImageLoader(imageLoader);

        // The first load shows progress and resets the list.
        loadList(true, true);
    }
}
