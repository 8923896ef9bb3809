/*
 * Shows the current user's visited provinces as a three-column grid of round pictures. A cell
 * opens a province map only when that province has notes. Province data comes from the "provinces"
 * argument list, or from a TravelApi request when the arguments exist but that list is null or
 * empty; the request's result arrives in onFootprintLoaded. The inner adapter keeps no list of its
 * own and reads the fragment's provinces field on every count and bind, so replacing that field
 * and notifying the adapter is enough to redraw. Each cell is drawn by the static bindPlace
 * helper, which also sizes the picture from the screen width.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.net.api.TravelApi;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.travel.FootprintMapActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CountriesBean;
import com.belbenex.lvke.bean.ProvincesBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.ArrayList;

public class FootprintFragment2 extends BaseFragment implements TravelApi.FootprintCityListener {

    /**
     * Read by the adapter on every call. onViewCreated fills this list in place from the
     * arguments, while onFootprintLoaded swaps in the list object from the server.
     */
    private  ArrayList<ProvincesBean> provinces = new ArrayList<>();
    private FootprintAdapter adapter;

    //加载足迹
    private void loadProvinces(){
        // The request is keyed by the user id from RequestUtils.loadCurrentUser, and its result or
        // error comes back to this fragment through onFootprintLoaded or onFootprintError.
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetFootprintCityListener(this);
        api.loadFootprintCities(RequestUtils.loadCurrentUser(getContext()).u_id);
    }

    //显示足迹
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments at all neither branch runs, so the grid stays empty and no request is
        // made.
        if (bundle != null) {
            ArrayList<ProvincesBean> provinceList = bundle.getParcelableArrayList("provinces");
            if (provinceList != null && provinceList.size() > 0) {
                provinces.clear();
                provinces.addAll(provinceList);
            } else {
                loadProvinces();
            }
        }
    }

    //视图相关
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_footprint, container, false);

        // The adapter is created before onViewCreated copies the arguments in, but this works
        // because getItemCount reads the field at layout time, which comes later.
        RecyclerView view1 = view.findViewById(R.id.rv_foot_print);
        adapter = new FootprintAdapter(getContext());
        // Three columns, matching the divide by three in bindPlace's size calculation.
        view1.setLayoutManager(new GridLayoutManager(getContext(), 3));
        view1.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return view;
    }

    //针对每一个项目相关
    private class FootprintAdapter extends RecyclerView.Adapter<FootprintAdapter.FootprintViewHolder> {

        private Context context;

        private FootprintAdapter(Context context) {
            this.context = context;
        }

        @Override
        public FootprintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footprint, parent, false);
            return new FootprintViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FootprintViewHolder holder, int position) {
            // The position indexes straight into the outer provinces field, so that field must
            // still be the list getItemCount last reported.
            final ProvincesBean provincesBean = provinces.get(position);
            bindPlace(holder.itemView, holder.imageView, holder.nameView, holder.statusView,
                    provincesBean.pic, provincesBean.province_name, provincesBean.has_note,
                    v -> openProvinceMap(provincesBean, v));
        }

        @Override
        public int getItemCount() {
            return provinces.size();
        }

        class FootprintViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView;
            LinearLayout statusView;

            private FootprintViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_footprint_pic);
                nameView = itemView.findViewById(R.id.tv_footprint_name);
                statusView = itemView.findViewById(R.id.ll_status);
            }
        }

        /**
         * FootprintMapActivity receives the type "province" plus the province's name and code as
         * extras.
         */
        private void openProvinceMap(ProvincesBean bean, View v) {
            Intent intent = new Intent(context, FootprintMapActivity.class);
            intent.putExtra("type", "province");
            intent.putExtra("placeName", bean.province_name);
            intent.putExtra("placeCode", bean.province_code);
            startActivity(intent);
        }
    }

    @Override
    public void onFootprintLoaded(ArrayList<ProvincesBean> provinces, ArrayList<CountriesBean> countries, String canvasFootprint, int wordsCount, int authority) {
        // Replaces the reference instead of copying the data, and the countries, canvas and count
        // arguments are ignored here.
        this.provinces = provinces;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFootprintError(int errorCode, String errorMessage) {
        // getContext is null once the fragment is detached, so an error that arrives late is
        // dropped silently.
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds one place cell (a province here, a country in FootprintFragment): a square round
     * picture, the name, and for a place without notes the status overlay with the item disabled.
     */
    static void bindPlace(View itemView, ImageView imageView, TextView nameView, LinearLayout statusView,
                          String pic, String name, int hasNote, View.OnClickListener onClick) {
        Context context = itemView.getContext();
        // The width left after four 24 dp gaps is split into three columns. On a 1080 px screen at
        // density 3, 24 dp is 72 px, so (1080 - 288) / 3 gives 264 px per side.
        int size = (((int) App.screenWidth) - DensityUtils.dpToPx(context, 24.0F) * 4) / 3;
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));

        // circleCrop makes the picture round, DATA disk caching keeps the fetched source data, and
        // the cross-fade lasts 300 ms.
        GlideHelper.getRequestManager(context)
                .load(pic)
                .circleCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .transition(new DrawableTransitionOptions().crossFade(300))
                .into(imageView);
        nameView.setText(name);

        // Both branches set visibility, enabled state, background and text colour, because a
        // recycled cell may still carry the other branch's look. Only cells with notes get the
        // click listener.
        if (hasNote == 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.bringToFront();
            itemView.setEnabled(false);
            nameView.setBackgroundResource(R.drawable.tv_location_background_disable);
            nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            statusView.setVisibility(View.GONE);
            itemView.setEnabled(true);
            nameView.setBackgroundResource(R.drawable.tv_location_background);
            nameView.setTextColor(context.getResources().getColor(R.color.lvke_color_black));
            itemView.setOnClickListener(onClick);
        }
    }
}
