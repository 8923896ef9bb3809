/*
 * Lists users who liked an item, one row per LkLikedItem in the public items list. Each row shows
 * the time, username, a circular avatar with a default placeholder, and a followed badge. Tapping
 * a row opens PersonalHomeActivity with that user's uid. Callers fill items and must notify the
 * adapter themselves.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class LikeUserAdapter extends RecyclerView.Adapter<LikeUserAdapter.LikeUserViewHolder> {
    private final Context context;
    public ArrayList<LkLikedItem> items = new ArrayList<>();

    public LikeUserAdapter(Context context) {
        this.context = context;
    }

    private void openUserHome(LkUser lkUser, View view) {
        Intent intent = new Intent(this.context, PersonalHomeActivity.class);
        intent.putExtra("uid", lkUser.getUid());
        this.context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(LikeUserViewHolder liked, int position) {
        LkLikedItem like = this.items.get(position);
        // Each item must carry a user, since its name, avatar and follow flag are read without a
        // null check.
        LkUser user = like.getUser();
        liked.timeText.setText(like.getDateTime());
        liked.nameText.setText(user.getUsername());
        GlideHelper.getRequestManager(liked.itemView.getContext()).load(user.getAvatar()).placeholder(R.drawable.bg_default_avatar).circleCrop().into(liked.avatarImage);
        // The badge is set both ways because recycled rows keep the previous user's visibility.
        if (user.isFollowed()) {
            liked.followedImage.setVisibility(View.VISIBLE);
        } else {
            liked.followedImage.setVisibility(View.GONE);
        }
        // The listener captures this row's user, so a recycled view is pointed at the new user on
        // every bind.
        liked.itemLayout.setOnClickListener(view -> openUserHome(user, view));
    }

    @Override
    public LikeUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int follow) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.like_user_list_item, viewGroup, false);
        return new LikeUserViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    static class LikeUserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView followedImage;
        LinearLayout itemLayout;
        TextView nameText;
        TextView timeText;

        LikeUserViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_like);
            avatarImage = itemView.findViewById(R.id.iv_like_user);
            nameText = itemView.findViewById(R.id.tv_user_name);
            timeText = itemView.findViewById(R.id.tv_dt);
            followedImage = itemView.findViewById(R.id.iv_like_followed);
        }
    }
}
