/*
 * Lists help entries by title; tapping an entry opens a web page screen for it. Each row binds its
 * UseDirectionBean's title. The click listener on the row's container passes the entry's app type,
 * title and link to WebActivity as intent extras. Callers fill the public directions list
 * directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.WebActivity;
import com.belbenex.lvke.bean.UseDirectionBean;

import java.util.ArrayList;

public class UseDirectionAdapter extends RecyclerView.Adapter<UseDirectionAdapter.DirectionViewHolder> {
    private final Context context;

    public ArrayList<UseDirectionBean> directions = new ArrayList<>();

    static class DirectionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;

        DirectionViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.item_use_direction);
            titleView = v.findViewById(R.id.tv_use_direction_title);
        }
    }

    public UseDirectionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DirectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View directionView = LayoutInflater.from(context).inflate(R.layout.item_use_direction, parent, false);
        return new DirectionViewHolder(directionView);
    }

    @Override
    public void onBindViewHolder(DirectionViewHolder holder, int position) {
        // Being final lets the click lambda capture this row's entry. Each bind installs a fresh
        // listener, so a reused holder opens the entry it now shows.
        final UseDirectionBean direction = directions.get(position);
        holder.titleView.setText(direction.getTitle());

        holder.container.setOnClickListener(view -> {
            openDirection(direction, view);
        });
    }

    private void openDirection(UseDirectionBean direction, View view) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("type", direction.getAppType());
        intent.putExtra("title", direction.getTitle());
        intent.putExtra("link", direction.getLink());
        // Starting an activity from this context assumes the context can launch activities, such
        // as an Activity context.
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return directions.size();
    }
}
