/*
 * Drives a one-row RecyclerView that renders the traveler profile header: the username, bio,
 * collection, share, trip, diary and footprint counts, an unread-share badge and the avatar.
 * Content arrives through updateContent, which stores the bean and a flag saying whether the
 * avatar must be reloaded, then triggers a full rebind. Every tappable area forwards to the single
 * View.OnClickListener given to setOnClickListener, which must tell the areas apart by view. No
 * context is passed to a constructor, so setContext has to be called before the list creates its
 * holder.
 */
package app.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.GlideHelper;

public class TravelerProfileAdapter extends RecyclerView.Adapter<TravelerProfileAdapter.ProfileViewHolder> {
	private Context context;

	private View.OnClickListener clickListener;
	private TravelerContentBean content;
	/**
	 * Set by updateContent and cleared by the next bind that has content, so plain rebinds do not
	 * refetch the avatar.
	 */
	private boolean avatarDirty;
	/**
	 * Inflated once and reused: each ProfileViewHolder this adapter creates wraps this same view.
	 */
	private View headerView;

	@Override public void onBindViewHolder(ProfileViewHolder holder, final int position) {
		// Listeners are attached before the content check, so the areas stay tappable even while
		// the content is null.
		holder.avatarImage.setOnClickListener(clickListener);
		holder.summaryText.setOnClickListener(clickListener);
		holder.followsView.setOnClickListener(clickListener);
		holder.myTravelsLayout.setOnClickListener(clickListener);
		holder.myDiaryLayout.setOnClickListener(clickListener);
		holder.collectionsView.setOnClickListener(clickListener);
		holder.friendShareView.setOnClickListener(clickListener);
		holder.searchUserLayout.setOnClickListener(clickListener);
		holder.reportLayout.setOnClickListener(clickListener);
		holder.footprintLayout.setOnClickListener(clickListener);
		if (getContent() != null) {
			holder.usernameText.setText(getContent().username);
			holder.summaryText.setText(getContent().bio);
			// A count of "0" is shown as blank and any other string is shown as it is; for example
			// "5" shows "5".
			if (!"0".equals(getContent().collCnt)) {
				holder.collectionsCountText.setText(getContent().collCnt);
			}
			else {
				holder.collectionsCountText.setText("");
			}
			if (!"0".equals(getContent().friendShareCnt)) {
				holder.shareCountText.setText(getContent().friendShareCnt);
			}
			else {
				holder.shareCountText.setText("");
			}
			holder.travelCountText.setText(getContent().tripCount);
			holder.diaryCountText.setText(getContent().diaryCount);
			holder.footprintCountText.setText(getContent().trackCnt);
			// The badge appears only for an unread share count above zero and is hidden otherwise,
			// because the single row is rebound in place.
			if (getContent().friendShareUnReadCnt > 0) {
				holder.newShareBadge.setVisibility(View.VISIBLE);
			}
			else {
				holder.newShareBadge.setVisibility(View.GONE);
			}
			if (avatarDirty) {
				// A timestamp signature gives each reload a new cache key, and both the memory and
				// disk caches are skipped, so an avatar replaced at the same URL is fetched fresh.
				GlideHelper.getRequestManager(getContext()).load(getContent().avatar_url).apply(new RequestOptions().signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis())))
						.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().into(holder.avatarImage);
			}
			// Cleared on every bind that has content, whether or not a reload happened, so only
			// the first bind after updateContent(..., true) fetches the avatar anew.
			avatarDirty = false;
		}
	}

	@Override public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The adapter reports one item, so the list normally asks for one holder; any later call
		// returns a new holder around the same cached view.
		if (headerView == null) {
			headerView = LayoutInflater.from(getContext()).inflate(R.layout.user_fragment_item, parent, false);
		}
		return new ProfileViewHolder(headerView);
	}

	@Override public int getItemCount() {
		// The count is one even while the content is null, in which case only the click listeners
		// get bound.
		return 1;
	}

	/**
	 * Passing avatarDirty as false keeps the avatar image already loaded; pass true after the
	 * avatar changes.
	 */
	public void updateContent(TravelerContentBean content, boolean avatarDirty) {
		setContent(content);
		this.avatarDirty = avatarDirty;
		this.notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public TravelerContentBean getContent() {
		return content;
	}

	public void setContent(TravelerContentBean content) {
		this.content = content;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	static class ProfileViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarImage;
		TextView summaryText;
		View followsView;
		TextView collectionsCountText;
		TextView shareCountText;
		TextView travelCountText;
		TextView diaryCountText;
		TextView footprintCountText;
		TextView bindPhoneText;
		TextView usernameText;
		View newShareBadge;
		RelativeLayout searchUserLayout;
		RelativeLayout reportLayout;
		LinearLayout myTravelsLayout;
		LinearLayout myDiaryLayout;
		LinearLayout footprintLayout;
		View collectionsView;
		View friendShareView;

		private ProfileViewHolder(View itemView) {
			super(itemView);
			avatarImage = itemView.findViewById(R.id.iv_avatar);
			summaryText = itemView.findViewById(R.id.bt_summary);
			followsView = itemView.findViewById(R.id.rl_follows);
			myTravelsLayout = itemView.findViewById(R.id.rl_my_travels);
			myDiaryLayout = itemView.findViewById(R.id.rl_my_diary);
			collectionsView = itemView.findViewById(R.id.rl_collections);
			friendShareView = itemView.findViewById(R.id.rl_friend_share);

			collectionsCountText = itemView.findViewById(R.id.tv_collections_count);
			shareCountText = itemView.findViewById(R.id.tv_share_count);
			travelCountText = itemView.findViewById(R.id.tv_travel_count);
			diaryCountText = itemView.findViewById(R.id.tv_diary_count);
			RelativeLayout bindPhoneLayout = itemView.findViewById(R.id.rl_bind_phone);
			bindPhoneText = itemView.findViewById(R.id.tv_bind_to_phone_number);
			ImageView deleteView = itemView.findViewById(R.id.iv_delete_view);

			usernameText = itemView.findViewById(R.id.my_username);
			newShareBadge = itemView.findViewById(R.id.ico_new_share);
			searchUserLayout = itemView.findViewById(R.id.rl_search_user);
			reportLayout = itemView.findViewById(R.id.rl_report);
			footprintLayout = itemView.findViewById(R.id.ll_my_footprint);
			footprintCountText = itemView.findViewById(R.id.tv_footprint_cnt);
		}
	}

}
