package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

public class SearchDestinationContentActivity extends BaseActivity {
    String id;
    PullRefreshListView listView;
    View progressBar;
    TextView titleView;
    int page = 1;
    DestinationAdapter adapter;
    private View.OnClickListener clickListener = new DestinationClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new DestinationItemClickListener(this);

    /**
     * Static entry point to the private loadList for the listener and task classes.
     */
    static void requestList(SearchDestinationContentActivity activity, boolean showProgress, boolean reset) {
        activity.loadList(showProgress, reset);
    }

    private void loadList(boolean showProgress, boolean reset) {
        // reset and showProgress are passed in the reverse of this method's parameter order.
        new DestinationLoadTask(this, reset, showProgress).execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. They do not depend on views.
        Intent intent = getIntent();
        id = intent.getStringExtra("m_id");
        String title = intent.getStringExtra("m_title");

        setContentView(R.layout.search_destination_content);

        listView = (PullRefreshListView) findViewById(R.id.lv);
        progressBar = findViewById(R.id.pb);
        titleView = (TextView) findViewById(R.id.tv);

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);

        // The header and footer are attached before the adapter is set on the list.
        listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
        listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));

        adapter = new DestinationAdapter(this, (byte)0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new DestinationRefreshListener(this, (byte)0));
        listView.setOnItemClickListener(itemClickListener);
        listView.setImageLoader(imageLoader);

        // The first load shows progress and resets, so it starts from the current page with an
        // empty list.
        loadList(true, true);
    }
}
