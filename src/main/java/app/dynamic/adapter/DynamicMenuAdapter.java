/*
 * RecyclerView adapter for the dynamic menu: each DynamicMenuBean becomes a row with an icon,
 * title, subtitle and a count badge. Tapping a row starts DynamicActivity with that bean as an
 * extra. The public menus list is the data source, so callers fill it directly and notify the
 * adapter.
 */
package app.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.message.DynamicActivity;
import com.belbenex.lvke.bean.DynamicMenuBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class DynamicMenuAdapter extends RecyclerView.Adapter<DynamicMenuAdapter.MenuViewHolder> {
    private final Context context;

    /**
     * Public and mutable, and read directly by getItemCount and onBindViewHolder.
     */
    public ArrayList<DynamicMenuBean> menus = new ArrayList<>();

    public DynamicMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts DynamicActivity from the adapter's context and passes the bean under the key
     * dynamicMenuBean, which requires DynamicMenuBean to be Serializable or Parcelable.
     */
    private void openDynamicActivity(DynamicMenuBean dynamicMenuBean, View view) {
        Intent intent = new Intent(context, DynamicActivity.class);
        intent.putExtra("dynamicMenuBean", dynamicMenuBean);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        DynamicMenuBean menuBean = menus.get(position);
        GlideHelper.getRequestManager(context).load(menuBean.getImagePath()).into(holder.icon);
        holder.title.setText(menuBean.getMenuTitle());
        holder.subtitle.setText(menuBean.getMenuSubTitle());
        // Each bind sets a new listener bound to this row's bean, so a recycled view never opens
        // the bean of its previous position.
        holder.itemView.setOnClickListener(v -> openDynamicActivity(menuBean, v));

        //显示动态数量

        if (menuBean.getDynamicCount() == 0) {
            // A zero count hides the badge entirely (GONE, taking no space); otherwise the number
            // is shown as text, e.g. 5 becomes "5".
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            String count = "" + menuBean.getDynamicCount();
            holder.countView.setText(count);
        }

    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, subtitle, countView;

        private MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu);
            title = itemView.findViewById(R.id.tv_menu_title);
            subtitle = itemView.findViewById(R.id.tv_menu_detail_summery);
            countView = itemView.findViewById(R.id.tv_dynamic_count);
        }
    }
}
