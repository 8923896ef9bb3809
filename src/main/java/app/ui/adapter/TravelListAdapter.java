/*
 * Binds travel cards: a title, a row of tappable sub-tag labels, the start date and view count, a
 * summary, the organizer's round avatar, and a rounded cover sized from App.contentWidth and
 * App.cardWidth. A missing summary or cover falls back to a fixed default. The adapter opens
 * nothing itself. Tag, avatar and card taps go to the ExtendedTextListener given at construction,
 * carrying the tag text, the organizer id, or the travel id and name.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ExtendedTextListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class TravelListAdapter extends RecyclerView.Adapter<TravelListAdapter.TravelViewHolder> {

    private final Context context;

    private final ExtendedTextListener actionHandler;

    public ArrayList<TravelBean> travels = new ArrayList<>();

    static class TravelViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        LinearLayout tagContainer;
        TextView infoView;
        ImageView avatarView;
        TextView summaryView;

        private TravelViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_travel_name);
            coverView = itemView.findViewById(R.id.iv_travel_cover);
            tagContainer = itemView.findViewById(R.id.ll_auto_add);
            infoView = itemView.findViewById(R.id.tv_travel_info);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            summaryView = itemView.findViewById(R.id.tv_summary);
        }
    }

    public TravelListAdapter(Context context, ExtendedTextListener actionHandler) {
        this.context = context;
        this.actionHandler = actionHandler;
    }

    @Override
    public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.travel_list_item, parent, false);
        TravelViewHolder viewHolder = new TravelViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TravelViewHolder holder, int position) {
        final TravelBean travelBean = travels.get(position);
        String title = travelBean.name;
        holder.titleView.setText(title);
        // Clears tag views left by an earlier binding of this reused holder before the current
        // travel's tags are added.
        if (holder.tagContainer.getChildCount() != 0) {
            holder.tagContainer.removeAllViews();
        }
        // One LayoutParams object is shared by every tag in this row. The margin and padding
        // values below are raw pixels, while setTextSize(13) is in sp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = 30;
        // subTag must be non-null; an empty list leaves the tag row empty.
        for (int i = 0; i < travelBean.subTag.size(); i++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(lp);
            tv.setTextColor(context.getResources().getColor(R.color.lvke_color_light_yellow));
            tv.setTextSize(13);
            tv.setPadding(10, 4, 10, 4);
            tv.setBackgroundResource(R.drawable.tv_themes_border);
            tv.setText(travelBean.subTag.get(i));
            int index = i;
            tv.setOnClickListener(v -> {
                onTagClicked(travelBean, index, v);
            });
            holder.tagContainer.addView(tv);
        }

        // Built as the start date, a separator, then the view count followed by a fixed suffix.
        String info = travelBean.start_date + " | " + travelBean.views + "阅读";
        holder.infoView.setText(info);
        String summary = travelBean.summary;
        // A null or whitespace-only summary is replaced by a fixed placeholder sentence.
        if (summary == null || summary.trim().equals("")) {
            summary = "除了照片，作者什么也没有留下";
        }
        holder.summaryView.setText(summary);

        if (context != null) {
            // DiskCacheStrategy.ALL keeps both the downloaded avatar and its transformed version
            // on disk. override(120) asks for a 120-pixel decode before the circle crop.
            GlideHelper.getRequestManager(context).load(travelBean.avatar_url)
                        .placeholder(R.drawable.bg_default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .circleCrop()
                        .override(120)
                        .into(holder.avatarView);
        }

        // Each bind replaces the click listeners, so they always refer to the travel the holder
        // now shows.
        holder.avatarView.setOnClickListener(view -> onOrganizerClicked(travelBean, view));

        holder.itemView.setOnClickListener(view -> onTravelClicked(travelBean, view));
        String pic = travelBean.pic;
        // A null or empty picture address falls back to a fixed default cover image.
        if (pic == null || pic.equals("")) {
            pic = "https://imgcdn.example/default_travel_cover_828.jpg";
        }


        // Layout params are set on every bind, so the cover keeps the same size whatever image
        // loads.
        holder.coverView.setLayoutParams(new RelativeLayout.LayoutParams((int) App.contentWidth, (int) App.cardWidth));
        if (context != null) {
            GlideHelper.getRequestManager(context).load(pic).transform(new CenterCrop(), new RoundedCorners(12)).into(holder.coverView);
        }
    }

    private void onTagClicked(TravelBean travel, int index, View view) {
        actionHandler.onTagOpen(travel.subTag.get(index));
    }
    private void onOrganizerClicked(TravelBean travel, View view) {
        actionHandler.onAuthorOpen(travel.organizer_id);
    }

    private void onTravelClicked(TravelBean travel, View view) {
        actionHandler.onTravelOpen(travel.oid, travel.name, 1);
    }

    @Override
    public int getItemCount() {
        return travels.size();
    }
}
