/*
 * Shows users who liked an item as a row of circular avatars. Each avatar has a badge that is
 * visible only for followed users. Callers fill the list returned by getLikedItems. Taps go to the
 * CommentClickListener set through setOnUserClickListener, reusing its author-click callback.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.CommentClickListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class LikedUserAdapter extends RecyclerView.Adapter<LikedUserAdapter.UserViewHolder> {

    /**
     * Private, but getLikedItems hands out this same list, which is how data gets in.
     */
    private ArrayList<LkLikedItem> likedItems = new ArrayList<>();
    private final Context context;
    private CommentClickListener listener;

    public LikedUserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        LkLikedItem likedItem = likedItems.get(position);
        LkUser user = likedItem.getUser();

        // Uses the row view's context rather than the stored one. The avatar shows
        // bg_default_avatar until it loads and is cropped to a circle.
        GlideHelper.getRequestManager(holder.itemView.getContext())
                .load(user.getAvatar())
                .placeholder(R.drawable.bg_default_avatar)
                .circleCrop()
                .into(holder.avatar);

        // GONE collapses the badge's space for users who are not followed; setting both cases
        // keeps a recycled row from showing a previous user's badge.
        if (user.isFollowed()) {
            holder.followedBadge.setVisibility(View.VISIBLE);
        } else holder.followedBadge.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> onUserClick(user, v));

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_liked_user_horizontal, parent, false);

        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return likedItems.size();
    }

    /**
     * Returns the live backing list, not a copy, so edits to it change what the adapter shows
     * after a notify call.
     */
    public ArrayList<LkLikedItem> getLikedItems() {
        return likedItems;
    }

    public void setOnUserClickListener(CommentClickListener listener) {
        this.listener = listener;
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView followedBadge;

        UserViewHolder(View itemView) {
            super(itemView);

            this.avatar = itemView.findViewById(R.id.iv_like_user);
            this.followedBadge = itemView.findViewById(R.id.iv_like_followed);
        }
    }

    private void onUserClick(LkUser user, View v) {
        // setOnUserClickListener must be called before a tap, because there is no null check. The
        // user's uid goes to onCommentAuthorClick.
        listener.onCommentAuthorClick(user.getUid());
    }
}
