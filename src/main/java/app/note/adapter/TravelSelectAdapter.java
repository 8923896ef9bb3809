/*
 * Lists the user's travels as a picker. Each row binds the name, a date span built from the start
 * month and year, the pic_100 cover through Glide, a text color based on priority_display, and a
 * private marker. Tapping a row passes the travel's oid and name to the TextEventListener given in
 * the constructor. Callers fill the public travels list and must notify the adapter themselves.
 */
package app.note.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.TextEventListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.UserTravelBean;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

public class TravelSelectAdapter extends RecyclerView.Adapter<TravelSelectAdapter.TravelHolder> {

  private final Context context;

  /**
   * Read directly by getItemCount and onBindViewHolder; changes need a RecyclerView notify call.
   */
  public ArrayList<UserTravelBean.OrganizeBean> travels = new ArrayList<>();

  private final TextEventListener travelListener;

  public TravelSelectAdapter(Context context, TextEventListener listener) {
    this.context = context;
    travelListener = listener;
  }

  @Override
  public int getItemCount() {
    return travels.size();
  }

  @Override
  public void onBindViewHolder(TravelHolder holder, int position) {
    final UserTravelBean.OrganizeBean organize = travels.get(position);
    holder.nameText.setText(organize.name);

    SpannableString dateSpan = SpanUtils
        .buildDateText(organize.start_month, organize.start_year);
    holder.monthText.setText(dateSpan);
    GlideHelper.getRequestManager(context).load(organize.pic_100)
        .into(holder.coverImage);
    // A priority_display of exactly 1 uses the title color, and every other value uses dark gray.
    // Both branches set a color, so a recycled row never keeps the old one.
    if (organize.priority_display == 1) {
      holder.monthText.setTextColor(
          context.getResources().getColor(R.color.title));
    } else {
      holder.monthText.setTextColor(
          context.getResources().getColor(R.color.dark_gray));
    }

    // Only the string "1" marks a travel private; null or any other value hides both the icon and
    // the cover mask.
    if ("1".equals(organize.is_private)) {
      holder.statusIcon.setVisibility(View.VISIBLE);
      holder.coverMask.setVisibility(View.VISIBLE);
    } else {
      holder.statusIcon.setVisibility(View.GONE);
      holder.coverMask.setVisibility(View.GONE);
    }

    // Rebound on every bind, so the listener always captures the row's current travel.
    holder.itemView.setOnClickListener(view -> onTravelClick(organize, view));
  }

  @Override
  public TravelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.item_select_user_travel, parent, false);
    return new TravelHolder(view);
  }

  private void onTravelClick(final UserTravelBean.OrganizeBean organize,
      View view) {
    // Always passes 1 as the third argument.
    travelListener.onTravelOpen(organize.oid, organize.name, 1);
  }

  /**
   * Looks up the views once per inflated row so binding does not search the layout again.
   */
  static class TravelHolder extends RecyclerView.ViewHolder {

    ImageView coverImage;
    TextView nameText;
    TextView monthText;
    ImageView statusIcon;

    View coverMask;

    TravelHolder(View itemView) {
      super(itemView);
      this.nameText = itemView.findViewById(R.id.tv_travel_name);
      this.statusIcon = itemView.findViewById(R.id.img_travel_status);
      this.monthText = itemView.findViewById(R.id.tv_travel_month);
      this.coverImage = itemView.findViewById(R.id.img_select_travel_cover);
      this.coverMask = itemView.findViewById(R.id.select_travel_cover_mask);
    }
  }
}
