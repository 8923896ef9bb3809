/*
 * Backs an alphabetically sectioned city list: each ItemInfo row shows its name, and the first row
 * of each letter group also shows a header with its remark. A section is the character code of a
 * remark's first letter. getView asks getSectionForPosition for a row's section, then asks
 * getPositionForSection for that section's first row, and shows the header only when the two
 * positions match. updateCities swaps in a new backing list and asks the list view to redraw.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.view.ItemInfo;

import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    /**
     * Not final so that updateCities can replace it. Rows are read straight from it, so every
     * element's remark must be non-empty or charAt(0) throws.
     */
    private List<ItemInfo> cities;

    public CityListAdapter(Context context, List<ItemInfo> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void updateCities(List<ItemInfo> cities) {
        this.cities = cities;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top, so the first matching row wins. Returns -1 when no remark's
        // upper-cased first letter equals the section.
        for (int i = 0; i < getCount(); i++) {
            char l = cities.get(i).getRemark().toUpperCase().charAt(0);
            if (l == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        char c = cities.get(position).getRemark().charAt(0);
        return c;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder holder;
        ItemInfo city = cities.get(position);

        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            holder.cityView = convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
            holder.categoryView = convertView.findViewById(R.id.tv_catagory);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        // Show the section header only on the first item of its section
        int currentIndex = getSectionForPosition(position);
        int positionForSection = getPositionForSection(currentIndex);
        // With remarks A, A, B: row 1 maps to section 'A', whose first row is 0, so its header is
        // hidden. Row 2 is the first 'B', so it shows one.
        if (position == positionForSection) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(city.getRemark());
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }
        holder.cityView.setText(cities.get(position).getName());
        return convertView;
    }

    static final class CityViewHolder {
        TextView cityView;
        TextView categoryView;
    }
}
