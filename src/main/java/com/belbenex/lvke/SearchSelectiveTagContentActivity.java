/*
 * Lists the diaries for one tag, taken from the tag_id extra, a page at a time. It works like the
 * destination results: TagLoadTask asks NoteApi for page 1 when resetting and otherwise for the
 * page after page, and the shared PageShown applies the result to the progress view, message text,
 * adapter list and pull state. Pulling down reloads from page 1, pulling up appends, tapping the
 * message text reloads with progress shown, and tapping a diary opens its note.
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

import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.bean.ThemeNotesBean;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import app.net.api.NoteApi;

import java.util.ArrayList;

public class SearchSelectiveTagContentActivity extends BaseActivity {
    String tagId;
    PullRefreshListView listView;
    View progressBar;
    TextView titleView;
    /**
     * The last page received, taken from the callback.
     */
    int page = 1;
    TagAdapter adapter;
    private View.OnClickListener clickListener = new TagClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new TagItemClickListener(this);

    /**
     * A static entry point used by the listeners.
     */
    static void requestList(SearchSelectiveTagContentActivity activity, boolean showProgress, boolean reset) {
        activity.loadList(showProgress, reset);
    }

    private void loadList(boolean showProgress, boolean reset) {
        new TagLoadTask(this, reset, showProgress).execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        tagId = intent.getStringExtra("tag_id");
        String tagTitle = intent.getStringExtra("tag_title");

        setContentView(R.layout.search_selective_tag_content);

        listView = findViewById(R.id.lv);
        progressBar = findViewById(R.id.pb);
        titleView = findViewById(R.id.tv);

        ((TextView) findViewById(R.id.tv_title)).setText(tagTitle);

        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
        listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));

        adapter = new TagAdapter(this, (byte)0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new TagRefreshListener(this, (byte)0));
        listView.setOnItemClickListener(itemClickListener);
        listView.setImageLoader(imageLoader);

        // The first load shows progress and replaces the list.
        loadList(true, true);
    }

    /**
     * One page of the tag's diaries (travelDiary_v2). reset loads page 1 and replaces the list;
     * otherwise the page after the last one shown is added.
     */
    static class TagLoadTask implements NoteApi.ThemeNotesListener {
        private final SearchSelectiveTagContentActivity activity;
        private final boolean reset;
        private final boolean showProgress;
        /**
         * Uses the destination screen's PageShown, so the two screens handle loads the same way.
         */
        private final SearchDestinationContentActivity.PageShown<ThemeNotesBean.DiaryBean> shown;

        TagLoadTask(SearchSelectiveTagContentActivity activity, boolean reset, boolean showProgress) {
            this.activity = activity;
            this.reset = reset;
            this.showProgress = showProgress;
            shown = new SearchDestinationContentActivity.PageShown<ThemeNotesBean.DiaryBean>(activity, activity.listView,
                    activity.progressBar, activity.titleView, activity.adapter, activity.adapter.diaries, reset);
        }

        void execute(Void... params) {
            shown.loading(showProgress);
            NoteApi api = new NoteApi();
            api.setCommonParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
            api.setOnGetThemeNotesListener(this);
            // The page is 1 on reset, otherwise the last page plus one. A missing userId is sent
            // as an empty string.
            api.loadThemeNotes(reset ? 1 : activity.page + 1, activity.tagId, activity.userId == null ? "" : activity.userId);
        }

        @Override
        public void onThemeNotesLoaded(int page, ArrayList<ThemeNotesBean.DiaryBean> notes) {
            // The returned page becomes the base for the next pull up.
            activity.page = page;
            shown.loaded(notes);
        }

        @Override
        public void onThemeNotesEmpty(int page, String msg) {
            // The server's msg is shown as the empty text, and only on a reset load.
            shown.ended(msg);
        }

        @Override
        public void onThemeNotesError(int page, int code, String msg) {
            shown.failed(msg);
        }
    }

    static class TagAdapter extends BaseAdapter {
        private final SearchSelectiveTagContentActivity activity;
        final ArrayList<ThemeNotesBean.DiaryBean> diaries = new ArrayList<ThemeNotesBean.DiaryBean>();

        TagAdapter(SearchSelectiveTagContentActivity activity, byte unused) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Counts only diaries; the header and footer come from the list.
            return diaries.size();
        }

        @Override
        public Object getItem(int position) {
            return diaries.get(position);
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
            ThemeNotesBean.DiaryBean diary = diaries.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(diary.content);
            ((TextView) convertView.findViewById(R.id.tv_info)).setText(diary.username + "  " + diary.create_at);
            activity.imageLoader.display((ImageView) convertView.findViewById(R.id.iv), diary.pic_thumbnail);
            return convertView;
        }
    }

    /** Pull down reloads from page 1, pull up adds the next page. */
    static class TagRefreshListener implements OnRefreshListener {
        private final SearchSelectiveTagContentActivity activity;

        TagRefreshListener(SearchSelectiveTagContentActivity activity, byte unused) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(boolean isHeader) {
            // isHeader true means reset from page 1. Both directions load without the progress
            // view.
            requestList(activity, false, isHeader);
        }
    }

    /** A diary opens the note's page. */
    static class TagItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchSelectiveTagContentActivity activity;

        TagItemClickListener(SearchSelectiveTagContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, NoteDetailWithFollowStatusActivity.class);
            // Passes the diary's id as did.
            intent.putExtra("did", activity.adapter.diaries.get(position).id);
            activity.startActivity(intent);
        }
    }

    /** Back, or the message text: load again. */
    static class TagClickListener implements View.OnClickListener {
        private final SearchSelectiveTagContentActivity activity;

        TagClickListener(SearchSelectiveTagContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any click other than back comes from the message text and reloads with progress
            // shown.
            if (v.getId() == R.id.ib_back) {
                activity.finish();
            } else {
                requestList(activity, true, true);
            }
        }
    }
}
