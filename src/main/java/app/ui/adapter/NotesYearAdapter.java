/*
 * Shows one row per year of note statistics, each with a title and a wrapping strip of tappable
 * month tags built at bind time inside a FlexboxLayout. Tapping a tag opens the personal note list
 * and passes that month entry's value and type, a combined year-and-month title, and the user id.
 * The user id stays null until setUserId is called. Callers fill the public years list directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.PersonalNoteListActivity;
import com.belbenex.lvke.bean.NotesStatisItemsBean;
import com.belbenex.lvke.bean.NotesYearsStatisBean;
import com.belbenex.lvke.utils.DensityUtils;

import java.util.ArrayList;

public class NotesYearAdapter extends RecyclerView.Adapter<NotesYearAdapter.YearViewHolder> {
    private final Context context;

    public ArrayList<NotesYearsStatisBean> years = new ArrayList<>();

    private String userId;
    static class YearViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        FlexboxLayout flexboxView;

        YearViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_year_title);
            flexboxView = itemView.findViewById(R.id.layout_flexbox);
        }

    }

    public NotesYearAdapter(Context context) {
        this.context = context;
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View yearItemView = LayoutInflater.from(context).inflate(R.layout.item_notes_statistic, parent, false);
        return new YearViewHolder(yearItemView);
    }

    private void onItemClicked(NotesYearsStatisBean year, ArrayList<NotesStatisItemsBean> months, int i, View view) {
        // The title is the year title followed directly by the month title, with no separator
        // between them.
        String title = year.getTitle() + months.get(i).getTitle();
        Intent intent = new Intent(context, PersonalNoteListActivity.class);
        intent.putExtra("value", months.get(i).getValue());
        intent.putExtra("type", months.get(i).getType());
        intent.putExtra("title", title);
        intent.putExtra("userId", getUserId());
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(YearViewHolder holder, int position) {
        // The loop below adds tag views without removing earlier ones, so the holder is kept out
        // of reuse. A reused holder would otherwise show the previous year's tags alongside the
        // new ones.
        holder.setIsRecyclable(false);

        NotesYearsStatisBean year = years.get(position);
        ArrayList<NotesStatisItemsBean> months = year.getStatis_items();
        holder.titleView.setText(year.getTitle());

        holder.flexboxView.setFlexDirection(FlexDirection.ROW);

        for (int i = 0; i < months.size(); i++) {
            TextView monthView = new TextView(context);
            monthView.setGravity(Gravity.CENTER);
            monthView.setTextColor(context.getResources().getColor(R.color.lvke_color_black));
            monthView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tv_month_tag_border, null));
            monthView.setText(months.get(i).getTitle());

            // The view must be added first. FlexboxLayout attaches its own LayoutParams during
            // addView, and only after that can the cast and the size settings below work on a
            // fresh TextView.
            holder.flexboxView.addView(monthView);
            FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) monthView.getLayoutParams();
            // Sizes are converted from dp so the tags, 32dp high and at least 64dp wide, look the
            // same across screen densities.
            lp.height = DensityUtils.dpToPx(context, 32);
            lp.setMinWidth(DensityUtils.dpToPx(context, 64));

            // Copies the loop counter into an effectively final local so the lambda can capture
            // it.
            int index = i;
            monthView.setOnClickListener(view -> {
                onItemClicked(year, months, index, view);
            });
        }

        // 保证最后一个多点bottom
        if (position == years.size() - 1) {
            holder.itemView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 16));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return years.size();
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }
}
