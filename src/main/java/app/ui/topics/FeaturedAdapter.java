/*
 * Lists featured topic cards in a RecyclerView from the public items list. Each bind fills the
 * description and counts, rebuilds a row of tappable tag labels, and loads the cover sized
 * App.contentWidth by App.cardWidth. Tapping a tag opens TopicsTagsActivity titled with that tag.
 * Tapping elsewhere on the card hands the item to the FeaturedClickListener given to the
 * constructor.
 */
package app.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.topic.TopicsTagsActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TopicsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.FeaturedViewHolder> {

    public ArrayList<TopicsBean.FeaturedBean> items = new ArrayList<>();
    private final Context context;
    private final FeaturedClickListener listener;

    public FeaturedAdapter(Context context, FeaturedClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * position indexes the item's tag list, not the adapter, and the chosen tag text is sent as
     * the title extra.
     */
    private void openTagActivity(TopicsBean.FeaturedBean item, int position, View view) {
        Intent intent = new Intent(context, TopicsTagsActivity.class);
        intent.putExtra("title", item.tag.get(position));
        context.startActivity(intent);
    }

    private void onItemClick(TopicsBean.FeaturedBean item, View view) {
        listener.onFeaturedClick(view, item);
    }

    @Override
    public void onBindViewHolder(@NonNull FeaturedViewHolder holder, int position) {
        TopicsBean.FeaturedBean featuredBean = items.get(position);
        holder.descriptionText.setText(featuredBean.travel_des);

        // A recycled row still holds the previous card's tags, so they are cleared before this
        // card's tags are added.
        if (holder.tagsContainer.getChildCount() != 0) {
            holder.tagsContainer.removeAllViews();
        }

        // -2 is WRAP_CONTENT for both sides. One params object is shared by every tag view of this
        // card, and its 30 px right margin spaces the tags apart.
        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(
                -2, -2);
        tagLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tagLayoutParams.rightMargin = 30;

        int i = 0;
        while (i < featuredBean.tag.size()) {
            TextView tagView = new TextView(context);
            tagView.setLayoutParams(tagLayoutParams);
            tagView.setTextColor(context.getResources().getColor(R.color.lvke_color_light_yellow));
            tagView.setTextSize(14F);
            tagView.setPadding(10, 4, 10, 4);
            tagView.setBackgroundResource(R.drawable.tv_themes_border);
            tagView.setText(featuredBean.tag.get(i));

            // Copied into a final local because the lambda needs an unchanging value while the
            // loop counter keeps moving, so each tag opens its own index.
            final int position1 = i;
            tagView.setOnClickListener(v -> openTagActivity(featuredBean, position1, v));
            holder.tagsContainer.addView(tagView);
            i++;
        }

        holder.readCountText.setText(featuredBean.read_cnt);
        holder.likeCountText.setText(featuredBean.xihuan_cnt);
        // Replaces the cover's layout params on every bind, with width App.contentWidth and height
        // App.cardWidth truncated to whole pixels.
        holder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams((int) App.contentWidth, (int) App.cardWidth));
        GlideHelper.getRequestManager(context)
                .load(featuredBean.pic)
                .transform(new CenterCrop(), new RoundedCorners(12))
                .into(holder.coverImage);

        // Each bind replaces the click listener left by the card this row showed before.
        holder.itemView.setOnClickListener(v -> onItemClick(featuredBean, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public FeaturedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.choice_item, parent, false);
        return new FeaturedViewHolder(view);
    }

    static class FeaturedViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView descriptionText;
        LinearLayout tagsContainer;
        TextView readCountText;
        TextView likeCountText;

        FeaturedViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rlItem = itemView.findViewById(R.id.ll_item);
            coverImage = itemView.findViewById(R.id.iv_cover);
            descriptionText = itemView.findViewById(R.id.tv_description);
            tagsContainer = itemView.findViewById(R.id.ll_tags);
            readCountText = itemView.findViewById(R.id.tv_read_cnt);
            likeCountText = itemView.findViewById(R.id.tv_xihuan_cnt);
        }
    }

    /**
     * Receives whole-card taps with the tapped view and that card's item.
     */
    public interface FeaturedClickListener {
        void onFeaturedClick(View v, TopicsBean.FeaturedBean item);
    }
}
