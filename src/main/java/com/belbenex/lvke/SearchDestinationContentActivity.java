/*
 * Lists the travels for one destination, taken from the m_id extra, a page at a time. Each load
 * builds a DestinationLoadTask, which requests page 1 when resetting and otherwise the page after
 * page. It hands the result to PageShown, which updates the progress view, the message text, the
 * adapter's list and the list's pull state. Pulling down reloads from page 1, pulling up appends
 * the next page, and tapping the message text reloads with progress shown. PageShown is also used
 * by the tag results screen.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import app.listener.TravelListListener;
import app.net.api.TravelListRequest;

import java.util.ArrayList;

public class SearchDestinationContentActivity extends BaseActivity {
    String id;
    PullRefreshListView listView;
    View progressBar;
    TextView titleView;
    /**
     * The last page received. It is set from the callback's page number, not from the request.
     */
    int page = 1;
    DestinationAdapter adapter;
    private View.OnClickListener clickListener = new DestinationClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new DestinationItemClickListener(this);

    /**
     * A static entry point so the listeners can start a load through the activity.
     */
    static void requestList(SearchDestinationContentActivity activity, boolean showProgress, boolean reset) {
        activity.loadList(showProgress, reset);
    }

    private void loadList(boolean showProgress, boolean reset) {
        new DestinationLoadTask(this, reset, showProgress).execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra("m_id");
        String title = intent.getStringExtra("m_title");

        setContentView(R.layout.search_destination_content);

        listView = findViewById(R.id.lv);
        progressBar = findViewById(R.id.pb);
        titleView = findViewById(R.id.tv);

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);

        // The header and footer are added before the adapter is set.
        listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
        listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));

        adapter = new DestinationAdapter(this, (byte)0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new DestinationRefreshListener(this, (byte)0));
        listView.setOnItemClickListener(itemClickListener);
        listView.setImageLoader(imageLoader);

        // The first load shows progress and replaces the list.
        loadList(true, true);
    }

    /**
     * One page of the destination's travels (mdd_travels). reset loads page 1 and replaces the
     * list; otherwise the page after the last one shown is added.
     */
    static class DestinationLoadTask implements TravelListListener {
        private final SearchDestinationContentActivity activity;
        private final boolean reset;
        private final boolean showProgress;
        /**
         * Built with the same reset flag, so it decides whether results replace or extend the
         * list.
         */
        private final PageShown<TravelBean> shown;

        DestinationLoadTask(SearchDestinationContentActivity activity, boolean reset, boolean showProgress) {
            this.activity = activity;
            this.reset = reset;
            this.showProgress = showProgress;
            // Receives the adapter's own travels list, so notifyDataSetChanged after a change
            // redraws the rows.
            shown = new PageShown<TravelBean>(activity, activity.listView, activity.progressBar, activity.titleView,
                    activity.adapter, activity.adapter.travels, reset);
        }

        void execute(Void... params) {
            shown.loading(showProgress);
            TravelListRequest request = new TravelListRequest("1", activity.id, null);
            request.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
            request.setOnGetTravelsListener(this);
            // With page 2 shown, a pull up asks for 3, and a reset always asks for 1.
            request.requestTravels(reset ? 1 : activity.page + 1);
        }

        @Override
        public void onTravelsLoaded(int page, ArrayList<TravelBean> beans) {
            // The callback's page becomes the base for the next pull up.
            activity.page = page;
            shown.loaded(beans);
        }

        @Override
        public void onTravelsEmpty(int page, int status, String msg) {
            // The server's status and msg are not used; a fixed no-travels text is shown instead.
            shown.ended("还没有游记");
        }

        @Override
        public void onTravelError(int page, int code, String msg) {
            shown.failed(msg);
        }
    }

    /**
     * What a load does to a result screen: its progress, its message text (also the retry
     * button), the list's items and the list's pull states. The tag results use it too.
     */
    static class PageShown<T> {
        private final BaseActivity activity;
        private final PullRefreshListView listView;
        private final View progressBar;
        private final TextView messageView;
        private final BaseAdapter adapter;
        private final ArrayList<T> items;
        private final boolean reset;

        PageShown(BaseActivity activity, PullRefreshListView listView, View progressBar, TextView messageView,
                BaseAdapter adapter, ArrayList<T> items, boolean reset) {
            this.activity = activity;
            this.listView = listView;
            this.progressBar = progressBar;
            this.messageView = messageView;
            this.adapter = adapter;
            this.items = items;
            this.reset = reset;
        }

        /**
         * Pull loads pass false, which leaves the progress and message views unchanged.
         */
        void loading(boolean showProgress) {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            }
        }

        void loaded(ArrayList<T> page) {
            progressBar.setVisibility(View.GONE);
            // The list is cleared only once new data arrives, so old rows stay visible during a
            // reload and after a failed one.
            if (reset) {
                items.clear();
            }
            items.addAll(page);
            adapter.notifyDataSetChanged();
            listView.setSuccessed(false);
        }

        /** An empty page: nothing more to load. */
        void ended(String message) {
            progressBar.setVisibility(View.GONE);
            // On a later page, the rows already shown stay and no message appears. Only the list
            // is marked ended.
            if (reset) {
                items.clear();
                adapter.notifyDataSetChanged();
                showMessage(message);
            }
            listView.setEnded();
        }

        void failed(String message) {
            progressBar.setVisibility(View.GONE);
            // The retry text appears only when nothing is listed. Otherwise a failure shows just
            // the toast.
            if (items.isEmpty()) {
                showMessage("加载失败，点击重试");
            }
            listView.setFailed(false);
            activity.showShortToast(message);
        }

        private void showMessage(String text) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    static class DestinationAdapter extends BaseAdapter {
        private final SearchDestinationContentActivity activity;
        final ArrayList<TravelBean> travels = new ArrayList<TravelBean>();

        DestinationAdapter(SearchDestinationContentActivity activity, byte unused) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Counts only travels; the header and footer are added through the list, not the
            // adapter.
            return travels.size();
        }

        @Override
        public Object getItem(int position) {
            return travels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.search_content_item, parent, false);
            }
            TravelBean travel = travels.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(travel.name);
            ((TextView) convertView.findViewById(R.id.tv_info)).setText(travel.organizer + "  " + travel.start_date);
            activity.imageLoader.display((ImageView) convertView.findViewById(R.id.iv), travel.pic);
            return convertView;
        }
    }

    /** Pull down reloads from page 1, pull up adds the next page. */
    static class DestinationRefreshListener implements OnRefreshListener {
        private final SearchDestinationContentActivity activity;

        DestinationRefreshListener(SearchDestinationContentActivity activity, byte unused) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(boolean isHeader) {
            // isHeader true reloads page 1 and replaces the list, and false appends. Neither shows
            // the progress view.
            requestList(activity, false, isHeader);
        }
    }

    /** A travel opens the travel's page. */
    static class DestinationItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchDestinationContentActivity activity;

        DestinationItemClickListener(SearchDestinationContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, TravelContentActivity.class);
            intent.putExtra("oid", activity.adapter.travels.get(position).oid);
            activity.startActivity(intent);
        }
    }

    /** Back, or the message text: load again. */
    static class DestinationClickListener implements View.OnClickListener {
        private final SearchDestinationContentActivity activity;

        DestinationClickListener(SearchDestinationContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The only other view with this listener is the message text, which reloads from page
            // 1 with progress shown.
            if (v.getId() == R.id.ib_back) {
                activity.finish();
            } else {
                requestList(activity, true, true);
            }
        }
    }
}
