/*
 * Binds collection entries into travel cards with a title, a row of tappable sub-tag chips, a
 * start date, a summary, an avatar chosen by the entry's type and an optional cover image.
 * onBindViewHolder rebuilds the chips on every bind and wires four kinds of tap. A tap on the
 * whole card goes to the OrganizeClickListener passed to the constructor. Chip and avatar taps
 * start activities from the stored context. The type string drives both the avatar branch and the
 * chip destination, and "0" and "1" are the values handled by name.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.destination.MddTravelsActivity;
import com.belbenex.lvke.activity.topic.TopicsTagsActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 游记列表适配器
 */
public class TravelListAdapter2 extends RecyclerView.Adapter<TravelListAdapter2.TravelViewHolder> {

    private final Context context;
    /**
     * Public list filled by callers; getItemCount and onBindViewHolder read it directly.
     */
    public ArrayList<CollectionsBean.OrganizeBean> organizes = new ArrayList<>();
    private final OrganizeClickListener listener;

    public TravelListAdapter2(Context context, OrganizeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return organizes.size();
    }

    @Override
    public void onBindViewHolder(TravelViewHolder holder, int position) {
        CollectionsBean.OrganizeBean organize = organizes.get(position);

        //标题
        holder.title.setText(organize.name);

        /*
        添加标签
         */
        if (holder.tagLayout.getChildCount() != 0) holder.tagLayout.removeAllViews();

        // A recycled holder still carries the chips of its last entry, which is why they are
        // removed just before. One LayoutParams object, vertically centred with a 30-pixel right
        // margin, is shared by every chip in the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = 30;

        for (int i = 0; i < organize.subTag.size(); i++) {

            TextView textView = new TextView(context);
            textView.setLayoutParams(params);
            textView.setTextColor(context.getResources().getColor(R.color.lvke_color_light_yellow));
            // setTextSize with one argument takes scaled pixels, while the padding values are raw
            // pixels.
            textView.setTextSize(13);
            textView.setPadding(10, 4, 10, 4);
            textView.setBackgroundResource(R.drawable.tv_themes_border);
            textView.setText(organize.subTag.get(i));

            // A copy of the loop index is needed because a lambda can capture only effectively
            // final locals; each chip reports its own index into subTag.
            int finalI = i;
            textView.setOnClickListener(v -> onSubTagClick(organize, finalI, v));

            holder.tagLayout.addView(textView);
        }

        holder.itemView.setOnClickListener(v -> onItemClick(organize, v));

        holder.dateText.setText(organize.start_date);

        String summary = organize.summary;
        // Null, empty or whitespace-only summaries get a fixed placeholder sentence instead of a
        // blank line.
        if (summary == null || summary.trim().equals("")) {
            summary = "除了照片，作者什么也没有留下";
        }
        holder.summary.setText(summary);

        /*
            头像
         */
        if ("0".equals(organize.type)) {
            // Type "0" shows the avatar, loaded as a circle at an override size of 120 pixels, and
            // opens the organizer's home on tap. Type "1" hides the avatar frame. Any other value,
            // null included, shows the avatar with onFollowAvatarClick, which opens
            // PersonalHomeActivity with the same uid extra.
            holder.avatarFrame.setVisibility(View.VISIBLE);

            GlideHelper.getRequestManager(context)
                    .load(organize.avatar_url)
                    .circleCrop()
                    .override(120)
                    .into(holder.avatar);

            holder.avatar.setOnClickListener(v -> onAvatarClick(organize, v));
        } else if ("1".equals(organize.type)) {
            holder.avatarFrame.setVisibility(View.GONE);
        } else {
            holder.avatarFrame.setVisibility(View.VISIBLE);

            GlideHelper.getRequestManager(context)
                    .load(organize.avatar_url)
                    .circleCrop()
                    .override(120)
                    .into(holder.avatar);

            holder.avatar.setOnClickListener(v -> onFollowAvatarClick(organize, v));
        }

        /*
        封面图
         */
        String coverUrl = organize.pic;

        // An entry without a cover hides the image and clears its drawable, so a recycled holder
        // does not keep the previous card's picture.
        if (coverUrl == null || coverUrl.equals("")) {
            holder.cover.setVisibility(View.GONE);
            holder.cover.setImageDrawable(null);
        } else {
            // The cover is sized from App.contentWidth and App.cardWidth, cast to int, before
            // loading. The image is then center-cropped and rounded with a 12-pixel radius.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) App.contentWidth, (int) App.cardWidth);
            holder.cover.setLayoutParams(params2);

            GlideHelper.getRequestManager(context)
                    .load(coverUrl)
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.cover);

            holder.cover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.travel_list_item, parent, false);

        return new TravelViewHolder(view);
    }

    static class TravelViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cover;
        LinearLayout tagLayout;

        TextView dateText;

        FrameLayout avatarFrame;
        ImageView avatar;

        TextView summary;

        TravelViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.tv_travel_name);
            this.cover = itemView.findViewById(R.id.iv_travel_cover);
            this.tagLayout = itemView.findViewById(R.id.ll_auto_add);

            this.dateText = itemView.findViewById(R.id.tv_travel_info);

            this.avatarFrame = itemView.findViewById(R.id.frame_avatar);
            this.avatar = itemView.findViewById(R.id.iv_avatar);

            this.summary = itemView.findViewById(R.id.tv_summary);
        }
    }

    //子标签
    private void onSubTagClick(CollectionsBean.OrganizeBean organize, int pos, View v) {

        // Stays null for any type other than empty, "0" or "1", and then the tap starts nothing.
        Intent intent = null;

        // A null or empty type is treated like "0": the chip's text goes as title, with type "2",
        // to MddTravelsActivity.
        if (organize.type == null || organize.type.isEmpty()) {
            intent = new Intent(context, MddTravelsActivity.class);

            intent.putExtra("title", organize.subTag.get(pos));
            intent.putExtra("type", "2");
        } else {

            switch (organize.type) {
                case "0"://目的地

                    intent = new Intent(context, MddTravelsActivity.class);

                    intent.putExtra("title", organize.subTag.get(pos));
                    intent.putExtra("type", "2");

                    break;
                case "1"://话题

                    // Topic chips send only the title, with no type extra.
                    intent = new Intent(context, TopicsTagsActivity.class);

                    intent.putExtra("title", organize.subTag.get(pos));

                    break;
            }

        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    //item
    private void onItemClick(CollectionsBean.OrganizeBean organize, View v) {
        // The tapped card view and its entry go to the listener from the constructor.
        listener.onItemClick(v, organize);
    }

    //用户头像
    private void onAvatarClick(CollectionsBean.OrganizeBean organize, View v) {
        Intent intent = new Intent(context, PersonalHomeActivity.class);
        // organizer_id is passed under the extra key uid.
        intent.putExtra("uid", organize.organizer_id);
        context.startActivity(intent);
    }

    //其他类型的用户头像
    private void onFollowAvatarClick(CollectionsBean.OrganizeBean organize, View v) {
        Intent intent = new Intent(context, PersonalHomeActivity.class);
        intent.putExtra("uid", organize.organizer_id);
        context.startActivity(intent);
    }

    //接口
    public interface OrganizeClickListener {
        void onItemClick(View v, CollectionsBean.OrganizeBean organize);
    }

}
