/*
 * Backs a ListView of points of interest with one selected row, marked by a check icon and a
 * background colour. selectedIndex starts at -1 for no selection. getSelectedPoi refreshes the
 * cached selectedPoi only while the index is inside the list. An out-of-range index therefore
 * returns the poi cached by the last valid call, or null. addPois and setPois change the data
 * without notifying, so callers must call notifyDataSetChanged; clear notifies on its own.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.PoiBean;

import java.util.ArrayList;

public class PoiAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PoiBean> pois;
    private PoiBean selectedPoi;
    private int selectedIndex;

    public PoiAdapter(Context context) {
        ArrayList<PoiBean> arrayList = new ArrayList<>();
        pois = arrayList;
        selectedIndex = -1;
        this.context = context;
    }

    public void clear() {
        pois.clear();
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public PoiBean getSelectedPoi() {
        int selectedIndex2 = this.selectedIndex;
        if (selectedIndex2 < getPoiCount() && selectedIndex2 >= 0) {
            this.selectedPoi = pois.get(selectedIndex2);
        }
        return this.selectedPoi;
    }

    public int getPoiCount() {
        return pois.size();
    }

    public void addPois(ArrayList<PoiBean> arrayList) {
        pois.addAll(arrayList);
    }

    /**
     * Replaces the list reference itself, so later addPois and clear act on the caller's list.
     */
    public void setPois(ArrayList<PoiBean> _pois) {
        pois = _pois;
    }

    /**
     * Drops the selection and the cached poi, so nothing is checked until an index is set again.
     */
    public void clearSelection() {
        selectedIndex = -1;
        selectedPoi = null;
    }

    public void setSelectedIndex(int _selectedIndex) {
        selectedIndex = _selectedIndex;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_layout_choose_address, viewGroup, false);
        }
        PoiBean poi = pois.get(i);
        String name = poi.getPoiName();
        String address = poi.getAddress();
        String district = poi.getDistrict();
        // A missing district is treated as empty, so the address line shows just the address
        // instead of "null" followed by the address.
        if (district == null) {
            district = "";
        }
        ((ImageView) view.findViewById(R.id.tv_type_icon)).setImageResource(R.drawable.icon_default_location);
        ((TextView) view.findViewById(R.id.poi_field_id)).setText(name);
        ((TextView) view.findViewById(R.id.poi_value_id)).setText(district + address);
        ImageView select = view.findViewById(R.id.iv_select_icon);
        // Both branches set visibility and background because convertView may come from another
        // row.
        if (selectedIndex == i) {
            select.setVisibility(View.VISIBLE);
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        } else {
            select.setVisibility(View.GONE);
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        return view;
    }
}
