/*
 * Lists travel-note counts per year for filtering, with the last row standing for all years.
 * onBindViewHolder labels each year row with its year and count. The last row gets the total that
 * totalTravelCount sums over the whole list. A tap sends the row's bean to the
 * OnYearSelectedListener set with setOnTravelFilterListClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TravelFilterBean;

import java.util.ArrayList;

public class TravelFilterAdapter extends RecyclerView.Adapter<TravelFilterAdapter.YearViewHolder> {

    public ArrayList<TravelFilterBean.YearsBean> years = new ArrayList<>();

    private final Context context;
    private OnYearSelectedListener listener;

    public TravelFilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Parses each travel_cnt with Integer.parseInt and adds it, skipping null counts; the last
     * row's own count is included if it has one. A non-numeric count throws NumberFormatException
     * out of the bind. Example: counts "3", "5" and null give 8.
     */
    private int totalTravelCount() {
        int total = 0;
        for (int i = 0; i < years.size(); i++) {
            String travelCnt = years.get(i).travel_cnt;
            if (travelCnt != null) {
                total += Integer.parseInt(travelCnt);
            }
        }

        return total;
    }

    @Override
    public void onBindViewHolder(YearViewHolder holder, final int position) {

        TravelFilterBean.YearsBean bean;
        // Binds by the holder's adapter position rather than the position parameter.
        int pos = holder.getAdapterPosition();
        bean = years.get(pos);

        // The last entry is shown as the all-years row, labelled 全部 with the summed count, so its
        // own year is not displayed; its bean is still what a tap on that row reports.
        if (pos == years.size() - 1) {
            holder.yearText.setText("全部");

            String travelCnt = "(共" + totalTravelCount() + "篇游记)";
            holder.travelCountText.setText(travelCnt);

        } else {

            String year = bean.year + "年";
            holder.yearText.setText(year);

            String travelCnt = "(共" + bean.travel_cnt + "篇游记)";
            holder.travelCountText.setText(travelCnt);
        }

        holder.itemView.setOnClickListener(v -> onYearClick(bean, v));

    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_travel_filter, parent, false);
        return new YearViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return years.size();
    }

    static class YearViewHolder extends RecyclerView.ViewHolder {
        TextView yearText;
        TextView travelCountText;

        YearViewHolder(View itemView) {
            super(itemView);
            this.yearText = itemView.findViewById(R.id.tv_years);
            this.travelCountText = itemView.findViewById(R.id.tv_year_travel_cnt);
        }
    }

    public void setOnTravelFilterListClickListener(OnYearSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the bean captured at bind time, including the last row's bean for the all-years
     * choice.
     */
    private void onYearClick(TravelFilterBean.YearsBean bean, View v) {
        listener.onYearSelected(bean);
    }
}
