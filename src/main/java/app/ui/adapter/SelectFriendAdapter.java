/*
 * Lists mutual-follow users as checkable rows and keeps a running selection. Each user's checked
 * flag (1 or 0) lives on the MutualFollowUser itself and sets the checkbox at bind time. Tapping
 * either the checkbox or the row flips that flag, adds the user to or removes it from
 * selectedItems, and reports the whole list to the SelectionListener. Users whose auth status is 1
 * get a different background, show a status label and ignore taps.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.MutualFollowUser;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class SelectFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    public ArrayList<MutualFollowUser> items = new ArrayList<>();
    /**
     * Holds the same user objects as items, in the order they were checked. The listener receives
     * this list itself rather than a copy.
     */
    public ArrayList<MutualFollowUser> selectedItems = new ArrayList<>();
    private SelectionListener listener;

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView avatarView;
        TextView nameView;
        TextView statusView;

        FriendViewHolder(View friendItemView) {
            super(friendItemView);

            checkBox = friendItemView.findViewById(R.id.cb_select_friend);
            avatarView = friendItemView.findViewById(R.id.iv_avatar);
            nameView = friendItemView.findViewById(R.id.tv_friend_name);
            statusView = friendItemView.findViewById(R.id.tv_auth_status);
        }
    }

    public SelectFriendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View friendItemView = LayoutInflater.from(context).inflate(R.layout.item_select_friend, parent,false);
        return new FriendViewHolder(friendItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MutualFollowUser user = items.get(position);

        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        int checked = user.getChecked();
        // Only a flag of exactly 1 counts as checked; any other value shows the box unchecked.
        viewHolder.checkBox.setChecked(checked == 1);
        viewHolder.checkBox.setTag(position);
        GlideHelper.getRequestManager(context).load(user.getAvatar())
                .placeholder(R.drawable.bg_default_avatar)
                .transition(new DrawableTransitionOptions().crossFade())
                .override(120)
                .circleCrop()
                .into(viewHolder.avatarView);
        viewHolder.nameView.setText(user.getName());
        viewHolder.checkBox.setOnClickListener(view -> {
            onCheckClicked(viewHolder, user, view);
        });
        holder.itemView.setOnClickListener(view -> {
            onItemClicked(viewHolder, user, view);
        });
        // This runs after the listeners are set because setOnClickListener makes a view clickable,
        // which would undo setClickable(false).
        if (user.getAuthStaus() == 1) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bottom));
            viewHolder.checkBox.setClickable(false);
            viewHolder.statusView.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(false);
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.item));
            viewHolder.checkBox.setClickable(true);
            viewHolder.statusView.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
        }
    }

    private void onCheckClicked(FriendViewHolder viewHolder, MutualFollowUser user, View view) {
        toggleSelection(viewHolder, user);
    }

    private void onItemClicked(FriendViewHolder viewHolder, MutualFollowUser user, View view) {
        toggleSelection(viewHolder, user);
    }

    private void toggleSelection(FriendViewHolder viewHolder, MutualFollowUser user) {
        // The box is set before the flag flips, so it shows the new state. After a checkbox tap,
        // which has already toggled the box, this sets the same value again.
        viewHolder.checkBox.setChecked(user.getChecked() == 0);
        // A flag of 0 becomes 1; any other value, including 1, becomes 0.
        user.setChecked(user.getChecked() == 0 ? 1 : 0);
        if (user.getChecked() == 1) {
            selectedItems.add(user);
        } else {
            // remove(Object) drops the first element equal to user, so MutualFollowUser.equals
            // decides which entry goes.
            selectedItems.remove(user);
        }
        // The listener must be set before any toggle, since it is called without a null check.
        listener.onSelectionChanged(selectedItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<MutualFollowUser> selected);
    }
}
