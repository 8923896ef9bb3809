/*
 * Shows travel collections as cards with a title, date and view count, summary, round author
 * avatar and an optional cover image. Card taps go to the listener given to the constructor, while
 * avatar taps open PersonalHomeActivity for the collection's organizer directly. Callers fill the
 * public collections list and notify the adapter themselves.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionHolder> {
    public ArrayList<CollectionsBean.OrganizeBean> collections = new ArrayList<>();

    private final Context context;
    private final CollectionClickListener listener;

    public CollectionAdapter(Context context, CollectionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View collectionCardView = LayoutInflater.from(context)
                .inflate(R.layout.travel_list_item, parent, false);
        return new CollectionHolder(collectionCardView);
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder, final int position) {
        // The auto-add block is hidden on every card.
        holder.autoAddLayout.setVisibility(View.GONE);
        final CollectionsBean.OrganizeBean collection = collections.get(position);
        holder.titleView.setText(collection.name);

        holder.itemView.setOnClickListener(v -> onCardClick(collection, v));

        // Builds start_date, a spaced separator, views and a fixed suffix: start_date "S" and
        // views "12" give "S  |  12" followed by the suffix. String.concat throws
        // NullPointerException if start_date or views is null.
        holder.infoView.setText(
                collection.start_date.concat("  |  ")
                        .concat(collection.views).concat("阅读")
        );

        String summary = collection.summary;
        // A null, empty or whitespace-only summary is replaced by a fixed placeholder text, so the
        // summary line is never blank.
        if (summary == null || summary.trim().equals("")) summary = "除了照片，作者什么也没有留下";
        holder.summaryView.setText(summary);

        GlideHelper.getRequestManager(context)
                .load(collection.avatar_url)
                .circleCrop()
                .override(120)
                .into(holder.avatarView);
        holder.avatarView.setOnClickListener(view -> openAuthorHome(collection, view));

        String cover = collection.pic;

        // With no cover, the view is hidden and its drawable cleared, so a reused holder does not
        // keep showing another card's image.
        if(cover == null || cover.equals("")) {
            holder.coverView.setVisibility(View.GONE);
            holder.coverView.setImageDrawable(null);
        } else {
            // With a cover, the image view is sized App.contentWidth wide and App.cardWidth high,
            // both truncated to int, then loaded with a 300 ms cross-fade and made visible.
            RelativeLayout.LayoutParams coverLayout = new RelativeLayout.LayoutParams(
                    (int)App.contentWidth,
                    (int)App.cardWidth
            );

            holder.coverView.setLayoutParams(coverLayout);
            GlideHelper.getRequestManager(context)
                    .load(cover)
                    .transition(new DrawableTransitionOptions().crossFade(300))
                    .into(holder.coverView);
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    private void onCardClick(CollectionsBean.OrganizeBean itemData, View v){
        listener.onItemClick(v, itemData);
    }

    /**
     * Starts the activity from the adapter's context and passes the organizer id and name as the
     * "uid" and "username" extras.
     */
    private void openAuthorHome(CollectionsBean.OrganizeBean item, View v) {
        Intent intent = new Intent(context,PersonalHomeActivity.class);
        intent.putExtra("uid", item.organizer_id);
        intent.putExtra("username", item.organizer);
        context.startActivity(intent);
    }

    /**
     * The views are looked up once per holder, so binding only sets their content.
     */
    static class CollectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        LinearLayout autoAddLayout;
        TextView infoView;
        ImageView avatarView;
        TextView summaryView;

        CollectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_travel_name);
            coverView = itemView.findViewById(R.id.iv_travel_cover);
            autoAddLayout = itemView.findViewById(R.id.ll_auto_add);
            infoView = itemView.findViewById(R.id.tv_travel_info);
            FrameLayout frameLayout = itemView.findViewById(R.id.frame_avatar);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            summaryView = itemView.findViewById(R.id.tv_summary);
        }
    }

    public interface CollectionClickListener {
        void onItemClick(View v, CollectionsBean.OrganizeBean item);
    }
}
