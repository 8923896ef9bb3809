/*
 * Binds a RecyclerView of friend groups for management, one row per entry of the public groups
 * list, each showing the group name. Taps are not handled here: the delete icon and the name
 * forward the row's group to the FriendGroupListener given to setListener.
 */
package app.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.FriendGroupListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;

import java.util.ArrayList;

public class FriendGroupManageAdapter extends RecyclerView.Adapter<FriendGroupManageAdapter.GroupManageViewHolder> {
	private final Context context;
	/**
	 * Read directly by getItemCount and onBindViewHolder; callers that replace or edit it must
	 * notify the adapter themselves, because nothing here does.
	 */
	public ArrayList<LkFriendGroupBean> groups = new ArrayList<>();
	private FriendGroupListener listener;

	public FriendGroupManageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(GroupManageViewHolder holder, int position) {
		// The group is captured on each bind, so a recycled holder's click lambdas are replaced
		// and refer to the row currently shown.
		final LkFriendGroupBean group = groups.get(position);

		holder.nameText.setText(group.getGroupName());

		// The delete icon calls onFriendGroupDelete and the name calls onFriendGroupRename. Both need
		// setListener to have been called before a tap.
		holder.deleteIcon.setOnClickListener(v -> onDeleteClick(group, v));
		holder.nameText.setOnClickListener(v -> onGroupNameClick(group, v));
	}

	private void onDeleteClick(LkFriendGroupBean group, View view) {
		listener.onFriendGroupDelete(group);
	}

	private void onGroupNameClick(LkFriendGroupBean group, View view) {
		listener.onFriendGroupRename(group);
	}

	@Override
	public int getItemCount() {
		return groups.size();
	}

	@Override
	public GroupManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.item_friend_group_manage, parent, false);
		return new GroupManageViewHolder(view);
	}

	public void setListener(FriendGroupListener listener) {
		this.listener = listener;
	}

	static class GroupManageViewHolder extends RecyclerView.ViewHolder {
		ImageView deleteIcon;
		TextView nameText;

		private GroupManageViewHolder(View itemView) {
			super(itemView);
			deleteIcon = itemView.findViewById(R.id.iv_delete_group);
			nameText = itemView.findViewById(R.id.tv_group_name);
		}
	}
}
