/*
 * Lists destinations as square text tiles and passes each tapped tile's view and destination to
 * the listener given to the constructor. Callers fill the public destinations list directly and
 * must notify the adapter after changing it.
 */
package app.travel.destination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DestinationBean;
import com.belbenex.lvke.utils.DensityUtils;

import java.util.ArrayList;

public class DestinationAdapter extends RecyclerView.Adapter<DestinationAdapter.DestinationHolder> {
    private final Context context;
    private final DestinationClickListener listener;
    /**
     * Public and mutable, and read by position in getItemCount and onBindViewHolder, so every
     * change must be matched by an adapter notification.
     */
    public ArrayList<DestinationBean.MddsBean> destinations = new ArrayList<>();

    public DestinationAdapter(Context c, DestinationClickListener l) {
        context = c;
        listener = l;
    }

    @Override
    public DestinationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View destiView = LayoutInflater.from(context)
                .inflate(R.layout.item_mdd, parent, false);
        return new DestinationHolder(destiView);
    }

    @Override
    public void onBindViewHolder(DestinationHolder holder, int position) {
        final DestinationBean.MddsBean destination = destinations.get(position);
        // Each tile becomes a square of size by size pixels, using the 150 dp value when
        // App.isTablet is true and the 90 dp value otherwise, both converted to pixels by
        // DensityUtils.
        int size;
        if (App.isTablet) size = DensityUtils.dpToPx(context, 150.0F);
        else size = DensityUtils.dpToPx(context, 90.0F);
        // These params replace the title view's layout params on every bind, so the tile size
        // comes from here and not from the layout file.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(size, size);
        holder.titleView.setLayoutParams(layoutParams);
        holder.titleView.setText(destination.title);
        holder.itemView.setOnClickListener(v -> onItemClick(destination, v));
    }

    @Override
    public int getItemCount() {
        return destinations.size();
    }

    private void onItemClick(DestinationBean.MddsBean d, View v) {
        listener.onDestinationClick(v, d);
    }

    static class DestinationHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        DestinationHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_mdds);
        }
    }

    public interface DestinationClickListener {
        void onDestinationClick(View v, DestinationBean.MddsBean destination);
    }
}
