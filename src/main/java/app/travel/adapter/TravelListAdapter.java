/*
 * Shows a user's travels in a RecyclerView, one card per LkTravel in the public travels list. Each
 * card has a cover image, a private or recommended marker, the start year and month, a title and
 * an optional summary. The list is changed through addTravels, replaceTravels, clearTravels and
 * removeTravelById, each of which refreshes the view. A tap on a card passes the travel's id and
 * title to the TextEventListener set with setListener.
 */
package app.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.TextEventListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class TravelListAdapter extends RecyclerView.Adapter<TravelListAdapter.TravelViewHolder> {

	public ArrayList<LkTravel> travels = new ArrayList<>();
	private TextEventListener listener;
	private Context context;

	public TravelListAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<LkTravel> getTravels() {
		return travels;
	}

	public void addTravels(ArrayList<LkTravel> travels) {
		getTravels().addAll(travels);
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(TravelViewHolder viewHolder, int position) {
		// The position passed in is replaced with the holder's current adapter position before
		// travels is indexed.
		position = viewHolder.getAdapterPosition();
		final LkTravel travel = travels.get(position);
		// The cover size comes from App.contentWidth and App.cardWidth, cast to int, so every card
		// gets the same dimensions.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) App.contentWidth, (int) App.cardWidth);
		viewHolder.coverImage.setLayoutParams(iconParams);
		// The cover is center-cropped and then rounded with a 12-pixel corner radius;
		// DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
		GlideHelper.getRequestManager(context).load(travel.getCover()).transform(new CenterCrop(), new RoundedCorners(12)).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.coverImage);
		//返回为1时表示是私密游记，显示私密游记图标
		if ("1".equals(travel.getIsPrivate())) {
			viewHolder.statusImage.bringToFront();
			viewHolder.statusImage.setVisibility(View.VISIBLE);
			viewHolder.statusImage.setImageResource(R.drawable.icon_private_travel);
		}
		else if ("3".equals(travel.getIsRecommend())) {
			// Reached only when isPrivate is not "1", so a private travel shows the private icon
			// even if its recommend flag is "3".
			viewHolder.statusImage.bringToFront();
			viewHolder.statusImage.setVisibility(View.VISIBLE);
			viewHolder.statusImage.setImageResource(R.drawable.icon_recommend_travel);
		}
		else {
			// Hiding is needed because a recycled holder may still show the marker of a previous
			// travel.
			viewHolder.statusImage.setVisibility(View.GONE);
		}

		// The start date is split on literal dots, with the first part as the year and the second
		// as the month, so the string needs at least one dot; "YYYY.MM.DD" yields year "YYYY" and
		// month "MM".
		String[] startDates = travel.getStartDate().split("\\.");
		String year = startDates[0];
		String month = startDates[1];

		TextView monthText = viewHolder.itemView.findViewById(R.id.tv_travel_month);
		TextView yearText = viewHolder.itemView.findViewById(R.id.tv_travel_year);
		monthText.setText(month);
		yearText.setText(year);

		viewHolder.titleText.setText(travel.getTitle());
		// Trimmed first, so a summary made only of spaces counts as empty and hides the line.
		final String summary = travel.getSummary().trim();
		if (!summary.equals("")) {
			viewHolder.summaryText.setVisibility(View.VISIBLE);
			viewHolder.summaryText.setText(summary);
		}
		else {
			viewHolder.summaryText.setVisibility(View.GONE);
		}

		viewHolder.itemView.setOnClickListener(v -> onTravelClick(travel, v));
	}

	private void onTravelClick(LkTravel travel, View view) {
		// The third argument is always the constant 1, and setListener must have been called
		// before any card is tapped.
		listener.onTravelOpen(travel.getId(), travel.getTitle(), 1);
	}

	@Override
	public int getItemCount() {
		return travels.size();
	}

	@Override
	public void onBindViewHolder(TravelViewHolder holder, int position, List<Object> payloads) {
		// Delegates to the base class, which ignores payloads and calls the two-argument
		// onBindViewHolder, so a partial update rebinds the whole card.
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.user_travel_item, parent, false);
		return new TravelViewHolder(view);
	}

	public void replaceTravels(ArrayList<LkTravel> travels) {
		getTravels().clear();
		getTravels().addAll(travels);
		this.notifyDataSetChanged();
	}

	public void clearTravels() {
		getTravels().clear();
		notifyDataSetChanged();
	}

	public void removeTravelById(String id) {
		// Removes only the first travel whose id matches, and notifyItemRemoved lets the list
		// animate just that row instead of rebinding every row. An exception inside the loop, such
		// as one from a travel with a null id, is caught and printed, and the list stays as it was
		// at that point.
		try {
			for (int i = 0; i < getTravels().size(); i++) {
				if (getTravels().get(i).getId().equals(id)) {
					getTravels().remove(i);
					notifyItemRemoved(i);
					break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(TextEventListener listener) {
		this.listener = listener;
	}

	static class TravelViewHolder extends RecyclerView.ViewHolder {
		ImageView coverImage;
		ImageView statusImage;
		TextView monthText;
		TextView yearText;
		TextView titleText;
		TextView summaryText;

		TravelViewHolder(View itemView) {
			super(itemView);
			RelativeLayout firstLayout = itemView.findViewById(R.id.ll_travel_item);
			coverImage = itemView.findViewById(R.id.iv_cover);
			statusImage = itemView.findViewById(R.id.iv_travel_status);
			monthText = itemView.findViewById(R.id.tv_travel_month);
			yearText = itemView.findViewById(R.id.tv_travel_year);

			titleText = itemView.findViewById(R.id.tv_my_travel_title);
			summaryText = itemView.findViewById(R.id.tv_my_travel_summery);
		}
	}
}
