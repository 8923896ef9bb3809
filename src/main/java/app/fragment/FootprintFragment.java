/*
 * Shows the countries in the user's footprint as a three-column grid. The list comes from the
 * "countries" argument when it has items; otherwise TravelApi is asked for the footprint of the
 * user from RequestUtils, and the reply fills the grid. Each cell is bound by
 * FootprintFragment2.bindPlace, and a click opens FootprintMapActivity for that country.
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

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.travel.FootprintMapActivity;
import com.belbenex.lvke.bean.CountriesBean;
import com.belbenex.lvke.bean.ProvincesBean;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.ArrayList;

/**
 * 足迹的国外标签：国家网格，每行三个。与FootprintFragment2（国内省份）相同，列表来自参数
 * "countries"，参数中列表为空时自行请求。
 */
public class FootprintFragment extends BaseFragment implements TravelApi.FootprintCityListener {

    /**
     * The adapter reads this field through the fragment on each call, so swapping the whole list
     * in onFootprintLoaded is enough for the grid to see it.
     */
    private ArrayList<CountriesBean> countries = new ArrayList<>();
    private FootprintAdapter adapter;

    //加载足迹
    private void loadCountries() {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetFootprintCityListener(this);
        // Asks for the footprint of the user that RequestUtils.loadCurrentUser returns for this
        // context.
        api.loadFootprintCities(RequestUtils.loadCurrentUser(getContext()).u_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_footprint, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_foot_print);
        adapter = new FootprintAdapter(getContext());
        // Three columns, so 7 countries make rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        return view;
    }

    //显示足迹
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments bundle neither the list nor a request is made, and the grid stays
        // empty.
        if (bundle != null) {
            ArrayList<CountriesBean> countryList = bundle.getParcelableArrayList("countries");
            // A non-empty argument list is copied into countries; an empty or missing one starts
            // the request instead.
            if (countryList != null && countryList.size() > 0) {
                countries.clear();
                countries.addAll(countryList);
                adapter.notifyDataSetChanged();
            } else {
                loadCountries();
            }
        }
    }

    /**
     * Only the countries list is used; provinces, info and the two counts are ignored here.
     */
    @Override
    public void onFootprintLoaded(ArrayList<ProvincesBean> provinces, ArrayList<CountriesBean> countries, String info, int domesticCount, int foreignCount) {
        // The reply carries no countries list when there is none.
        if (countries != null) {
            // The field now refers to the reply's own list rather than a copy.
            this.countries = countries;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFootprintError(int errorCode, String errorMessage) {
        // The error may arrive after the fragment is detached, hence the context check; the grid
        // keeps its items.
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private class FootprintAdapter extends RecyclerView.Adapter<FootprintAdapter.FootprintViewHolder> {

        private final Context context;

        /**
         * The context comes from getContext() in onCreateView and inflates every cell.
         */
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
            final CountriesBean country = countries.get(position);
            // Passes the country's picture, name and has_note flag, with a click that opens this
            // country's map.
            FootprintFragment2.bindPlace(holder.itemView, holder.imageView, holder.nameView, holder.statusView,
                    country.pic, country.country_name, country.has_note, v -> openCountryMap(country, v));
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        private void openCountryMap(CountriesBean bean, View v) {
            // The map screen is told the place is a country and gets its name and code.
            Intent intent = new Intent(context, FootprintMapActivity.class);
            intent.putExtra("type", "country");
            intent.putExtra("placeName", bean.country_name);
            intent.putExtra("placeCode", bean.country_code);
            startActivity(intent);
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
    }
}
