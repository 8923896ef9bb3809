/*
 * Supplies an ExpandableListView with friend groups as parents and each group's users as children,
 * reading two parallel public lists: groups holds the group beans and groupChildren holds, at the
 * same index, that group's users. Group rows show the name, an expand or collapse icon and a
 * bracketed count. Child rows show the username, a circular avatar and an operate icon whose tap
 * is forwarded to the listener set through setOperateFriendListener, together with the user and
 * the group id. Callers fill both lists directly and keep them the same length, while removeUser
 * edits groupChildren in place and refreshes the view.
 */
package app.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.UserActionListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {
	private final Context context;
	public ArrayList<LkFriendGroupBean> groups = new ArrayList<>();
	/**
	 * Indexed like groups: entry i is the child list for groups.get(i), and getChildrenCount and
	 * getChildView index it directly, so it needs an entry for every group that is shown.
	 */
	public ArrayList<ArrayList<LkUser>> groupChildren = new ArrayList<>();
	/**
	 * Null until setOperateFriendListener runs; onOperateClick calls it without a check, so it
	 * must be set before any operate icon is tapped.
	 */
	private UserActionListener listener;

	public FriendExpandableAdapter(Context context) {
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupChildren.get(groupPosition) == null || groupChildren.get(groupPosition).size() <= 0) {
			return 0;
		}
		return groupChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
		ChildViewHolder holder;
		// A recycled row already carries its ChildViewHolder in its tag, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_child_view, viewGroup, false);
			holder = new ChildViewHolder();
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.group_user_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_group_user_name);
			holder.operateImage = (ImageView) convertView.findViewById(R.id.iv_operate);
			convertView.setTag(holder);
		}
		else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		final LkUser user = groupChildren.get(groupPosition).get(childPosition);
		if (user != null) {
			holder.nameText.setText(user.getUsername());
			GlideHelper.getRequestManager(context).load(user.getAvatar()).placeholder(R.drawable.bg_default_avatar).circleCrop().into(holder.avatarImage);

			// The group and holder are captured at bind time and the click listener is replaced on
			// every bind, so a recycled row reports the user and group it currently shows.
			final LkFriendGroupBean group = groups.get(groupPosition);
			final ChildViewHolder finalHolder = holder;
			holder.operateImage.setOnClickListener(v -> onOperateClick(finalHolder, user, group, v));
		}
		return convertView;
	}

	private void onOperateClick(ChildViewHolder holder, LkUser user, LkFriendGroupBean group, View v) {
		listener.onUserMenuClick(holder.operateImage, user, group.getGroupId());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty child list gives a count of 0, so the group can still be drawn with no
		// rows under it.
		if (groupChildren.get(groupPosition) == null || groupChildren.get(groupPosition).size() <= 0) {
			return 0;
		}
		return groupChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
		GroupViewHolder diaryDirectoryViewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_parent_view, viewGroup, false);
			diaryDirectoryViewHolder = new GroupViewHolder();
			diaryDirectoryViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_group_parent_name);
			diaryDirectoryViewHolder.countText = (TextView) convertView.findViewById(R.id.tv_friend_count);
			diaryDirectoryViewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.expand_icon);
			convertView.setTag(diaryDirectoryViewHolder);
		}
		else {
			diaryDirectoryViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// The flag is the expanded state passed in by the list, choosing between the expand and
		// collapse icons.
		if (b) {
			diaryDirectoryViewHolder.expandIcon.setImageResource(R.drawable.icon_group_expand);
		}
		else {
			diaryDirectoryViewHolder.expandIcon.setImageResource(R.drawable.icon_group_collapse);
		}

		diaryDirectoryViewHolder.nameText.setText(groups.get(groupPosition).getGroupName());
		// The count is read from the group bean's own child list, not from groupChildren: null or
		// empty shows "(0)", and three users show "(3)".
		ArrayList<LkUser> childUser = groups.get(groupPosition).getChildUsers();
		String countDesc = "(" + ((childUser == null || childUser.size() <= 0) ? 0 : childUser.size()) + ")";
		diaryDirectoryViewHolder.countText.setText(countDesc);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setOperateFriendListener(UserActionListener operateFriendListener) {
		this.listener = operateFriendListener;
	}

	/**
	 * Scans every group and removes at most the first matching user from each, because the break
	 * ends only the inner loop; a user listed in two groups is removed from both. The view is
	 * notified after each removal, and each stored user needs a non-null uid for the equals call.
	 */
	public void removeUser(String userId) {
		for (int i = 0; i < groupChildren.size(); i++) {
			ArrayList<LkUser> childs = groupChildren.get(i);
			if (childs.size() > 0) {
				for (int j = 0; j < childs.size(); j++) {
					final LkUser user = childs.get(j);
					if (user.getUid().equals(userId)) {
						childs.remove(user);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	static class GroupViewHolder {
		TextView nameText;
		TextView countText;
		ImageView expandIcon;
	}

	static class ChildViewHolder {
		ImageView avatarImage;
		TextView nameText;
		ImageView operateImage;
	}
}
