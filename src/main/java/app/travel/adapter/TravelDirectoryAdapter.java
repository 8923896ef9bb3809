/*
 * Lists a travel's per-day directory entries in a RecyclerView, one row per LkDatePreface in
 * previews. Each row shows a day label, a photo and video count built by SpanUtils and, when they
 * exist, the day's cities. Tapping a row passes its preface to the DatePrefaceListener set with
 * setOnTravelDirectoryFilterListener, which must be set before any tap.
 */
package app.travel.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.DatePrefaceListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.utils.DayLabelUtils;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

public class TravelDirectoryAdapter extends RecyclerView.Adapter<TravelDirectoryAdapter.DirectoryViewHolder> {
	private final Context context;
	public ArrayList<LkDatePreface> previews = new ArrayList<LkDatePreface>();
	private DatePrefaceListener listener;

	public TravelDirectoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(DirectoryViewHolder holder, int position) {
		final LkDatePreface preface = previews.get(position);
		String title = preface.getTitle();
		String label;
		// A non-empty title picks the titled label; a null or empty title falls back to the label
		// built from the day index and the group date.
		if (title != null && !"".equals(title)) {
			label = DayLabelUtils.formatDayTitle(preface.getDayIdx(), title);
		}
		else {
			label = DayLabelUtils.formatDayLabel(preface.getDayIdx(), preface.getGroupDate());
		}
		holder.dateText.setText(label);

		SpannableStringBuilder info = SpanUtils.buildPhotoVideoCount(preface.getPhotoCount(), preface.getVideoCount());
		holder.noteCountText.setText(info);

		String[] cities = preface.getCities();
		// Visibility is set on both branches because holders are recycled, and a row without
		// cities must hide text left over from an earlier row.
		if (cities != null) {
			holder.cityText.setVisibility(View.VISIBLE);
			holder.cityText.setText(joinCities(cities));
		}
		else {
			holder.cityText.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(v -> onItemClick(preface, v));
	}

	private void onItemClick(LkDatePreface preface, View view) {
		listener.onDatePrefaceSelected(preface);
	}

	@Override
	public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_travel_directory, parent, false);
		return new DirectoryViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return previews.size();
	}

	public void setOnTravelDirectoryFilterListener(DatePrefaceListener listener) {
		this.listener = listener;
	}

	/**
	 * Joins the cities with the ideographic comma and leaves no trailing separator: {"A","B","C"}
	 * gives "A、B、C" and a single city gives "A". An empty array gives an empty string, which
	 * leaves the city line visible but blank.
	 */
	private String joinCities(String[] cities) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < cities.length; i++) {
			if (i == cities.length - 1) {
				builder.append(cities[i]);
				continue;
			}
			builder.append(cities[i]);
			builder.append("\u3001");
		}
		return builder.toString();
	}

	static class DirectoryViewHolder extends RecyclerView.ViewHolder {
		TextView dateText;
		TextView noteCountText;
		TextView cityText;

		private DirectoryViewHolder(View itemView) {
			super(itemView);
			dateText = itemView.findViewById(R.id.tv_directory_date);
			noteCountText = itemView.findViewById(R.id.tv_directory_note_count);
			cityText = itemView.findViewById(R.id.tv_directory_city);
		}
	}
}
