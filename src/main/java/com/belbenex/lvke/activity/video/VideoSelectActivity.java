/*
 * Lets the user pick one video from the device's external MediaStore and returns its path and
 * thumbnail to the caller. onCreate sizes a three-column grid to the screen width and starts
 * LoadVideosTask. That task's background step fills videoItems through loadVideos, and its last
 * step refreshes VideoGridAdapter. Taps toggle each VideoEntry's checked flag; onItemClick keeps
 * the count of accepted videos at one and shows the OK button while one is chosen. The OK button
 * returns RESULT_OK with the path and bitmap, while the toolbar's up arrow returns
 * RESULT_CANCELED.
 */
package com.belbenex.lvke.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AsyncLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频选择页
 */

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Index of the accepted video, read by onClick and compared in onItemClick to notice when it
     * is unchecked; it is 0 before any choice.
     */
    private int selectedIndex;

    private int itemSize = 0;  // 图片视图宽，也是图片框的高
    private ContentResolver resolver;
    private ArrayList<VideoEntry> videoItems;  // 所有视频
    /**
     * Number of accepted videos, 0 or 1; onItemClick refuses a new check while it is 1.
     */
    private int checkedCount = 0;

    private ProgressBar progressBar;
    private VideoGridAdapter adapter;
    private ImageButton okButton;
    private void finishWithResult(View view) {
        // The up-arrow path reports RESULT_CANCELED with an empty Intent before leaving.
        setResult(Activity.RESULT_CANCELED, new Intent());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Only the OK button acts here. It is only visible while a video is accepted, so
        // selectedIndex points at that entry. The thumbnail Bitmap goes into the result Intent as
        // a Parcelable extra.
        if(view == okButton){
            // 确定选择
            String videoPath = videoItems.get(selectedIndex).path;
            Bitmap bm = videoItems.get(selectedIndex).thumbnail;
            intent.putExtra("path", videoPath);
            intent.putExtra("image", bm);
            setResult(Activity.RESULT_OK,intent);
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolver = getContentResolver();

        setContentView(R.layout.activity_video_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finishWithResult(view));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        progressBar = findViewById(R.id.pb_video);
        okButton = findViewById(R.id.ib_ok_video);

        GridView photoGrid = findViewById(R.id.gv_video);

        // itemSize must be set before the adapter is built below, because the adapter creates its
        // square row LayoutParams from it once, on construction. On a screen 1080 pixels wide,
        // each cell is 360 by 360.
        itemSize = (int)(App.screenWidth / 3F);

        photoGrid.setNumColumns(3);  // 每行显示3列
        okButton.setOnClickListener(this);
        photoGrid.setOnItemClickListener(this);
        adapter = new VideoGridAdapter();
        photoGrid.setAdapter(adapter);

        // The grid starts empty: getCount returns 0 until the task fills videoItems and notifies
        // the adapter.
        new LoadVideosTask().execute();

    }

    @Override
    protected void onDestroy() {

        videoItems = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        final ImageView vCheck = view.findViewById(R.id.iv_checked_video);
        // The tapped entry's mark is flipped first; the loop below then checks it against the
        // one-video limit.
        if(videoItems.get(i).checked){
            // 如果已经被选取
            videoItems.get(i).checked = false;  // 设置当前图片选择状态
            // 设置图片框样式
            vCheck.setBackgroundResource(R.drawable.grid_check_off);
        } else {
            // 如果没有被选取
            videoItems.get(i).checked = true;  // 设置当前图片选择状态
            // 设置图片框样式
            vCheck.setBackgroundResource(R.drawable.grid_check_on);
        }

        // Example starting with nothing chosen: tapping item 2 checks it, and the loop finds it
        // checked with checkedCount 0, so the count becomes 1, selectedIndex becomes 2 and OK
        // appears. Tapping item 5 next checks it, but at j = 2 the count is already 1, so item 5
        // is unchecked again and a toast is shown. Tapping item 2 again unchecks it; at j = 2,
        // equal to selectedIndex, the count drops to 0 and OK is hidden.
        for(int j=0;j<videoItems.size();j++) {
            if(videoItems.get(j).checked) {  // 如果某项已经选中
                if(checkedCount < 1) {  // 如果尚未选定视频
                    checkedCount += 1;  // 计数+1
                    selectedIndex = i;
                    okButton.setVisibility(View.VISIBLE);  // 显示完成按键
                } else {
                    // 如果已经选定的视频达到最大值
                    vCheck.setBackgroundResource(R.drawable.grid_check_off);
                    showShortToast("已经达到最高数量的选择！");
                    videoItems.get(i).checked = false;
                }
            } else {
                if(j == selectedIndex) {
                    checkedCount = 0;  // 计数清零
                    okButton.setVisibility(View.GONE);  // 隐藏完成按键
                }
            }
        }
    }

    /**
     * 从外部存储中读取所有视频
     * return ArrayList<VideoEntry>
     */
    public ArrayList<VideoEntry> loadVideos(Context context, ContentResolver cc){
        // Queries the path and id of every external video, highest id first. The query uses the
        // context's resolver and thumbnails use cc. It returns null rather than an empty list when
        // there is no cursor or no row, and the adapter's null checks turn that into an empty
        // grid.
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID
        };
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " desc");

        ArrayList<VideoEntry> videos = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            int dataIndex = cursor.getColumnIndex("_data");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 without dithering stores two bytes per pixel, half of what ARGB_8888 needs,
            // which keeps the thumbnails small in memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            do {
                int id = cursor.getInt(idIndex);
                String name = cursor.getString(dataIndex);  // 缩略图无法直接获取，需要二次加载
                Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(cc, id, 1, options);

                // Scales and crops each thumbnail to 200 by 200; OPTIONS_RECYCLE_INPUT lets the
                // larger source bitmap be recycled.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bm, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                VideoEntry vi = new VideoEntry();
                vi.setId(""+id);
                vi.setPath(name);
                vi.setThumbnail(thumb);
                videos.add(vi);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return videos;
    }


    private class VideoGridAdapter extends BaseAdapter {
        /**
         * Every row gets this same itemSize-square layout, fixed when the adapter is created.
         */
        private final AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        @Override
        public int getCount() {
            if(videoItems == null){
                return 0;
            } else {
                return videoItems.size();
            }
        }

        @Override
        public Object getItem(int i) {
            if(videoItems == null){
                return null;
            } else {
                return videoItems.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("UseSparseArrays")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The map is local to each call, so the first branch inflates and binds a new row for
            // each position requested.
            HashMap<Integer, View> viewHashMap = new HashMap<>();
            View rowView;
            ViewHolder holder;
            if(!viewHashMap.containsKey(i) || (viewHashMap.get(i) == null && view == null)){
                viewHashMap.put(i, view);
                rowView = getLayoutInflater().inflate(R.layout.video_show_item, null);
                rowView.setLayoutParams(itemLayoutParams);
                holder = new ViewHolder();
                holder.thumbView = (ImageView)rowView.findViewById(R.id.iv_video);
                holder.checkView = (ImageView)rowView.findViewById(R.id.iv_checked_video);
                holder.containerView = (LinearLayout)rowView.findViewById(R.id.ll_video);
                holder.nameView = (TextView)rowView.findViewById(R.id.tv_name_video);
                holder.countView = (TextView)rowView.findViewById(R.id.tv_count_video);
                rowView.setTag(holder);
            } else {
                rowView = viewHashMap.get(i);
                holder = (ViewHolder) rowView.getTag();
            }

            // Each bind hides the container, shows the check mark and redraws the thumbnail and
            // mark from the entry, so the row shows the model's checked flag.
            holder.containerView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);

            holder.thumbView.setImageBitmap(videoItems.get(i).getThumbnail());

            if(videoItems.get(i).checked){
                // 设置图片框样式
                holder.checkView.setBackgroundResource(R.drawable.grid_check_on);
            } else {
                // 设置图片框样式
                holder.checkView.setBackgroundResource(R.drawable.grid_check_off);
            }

            return rowView;
        }

        class ViewHolder{
            ImageView thumbView;
            ImageView checkView;
            TextView nameView;
            TextView countView;
            LinearLayout containerView;
        }
    }


    /**
     * Runs in order: show the progress bar, fill videoItems through loadVideos, then hide the bar
     * and tell the adapter the data changed.
     */
    private class LoadVideosTask extends AsyncLoadTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            videoItems = loadVideos(getApplicationContext(), resolver);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row model holding the path and thumbnail returned on OK, plus the checked flag that
     * onItemClick toggles and getView reads. setId ignores its argument, so the MediaStore id is
     * not kept.
     */
    public static class VideoEntry {
        /**
         * 视频存储路径
         */
        String path;
        /**
         * 视频缩略图
         */
        Bitmap thumbnail;
        /**
         * 图片是否选中标志
         */
        boolean checked = false;

        public Bitmap getThumbnail(){
            return thumbnail;
        }

        public void setThumbnail(Bitmap tn){
            thumbnail = tn;
        }

        // id 不保存
        public void setId(String id){

        }

        public void setPath(String path){
            this.path = path;
        }

    }
}
