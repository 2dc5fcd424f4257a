/*
 * Feeds a list view with map items narrowed by a category filter and a title search, sorted by
 * distance. setData, setSearchText and onUpdateFilter each store their input and call
 * updateFilter, which rebuilds the filtered array from the full list and notifies the view.
 * getCount, getItem and getView read only that array. Each row shows the title, an optional
 * description, the icon and, when a current position is known, a rounded distance.
 */
package com.selrafen.bitcoinmap;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MapItemAdapter extends BaseAdapter implements CategoryFilter {
    /**
     * Full unfiltered list; mNearestFiltered is only ever derived from it and starts empty, so
     * getCount is 0 before the first setData.
     */
    List<MapItem> mNearest = new ArrayList<MapItem>();
    MapItem[] mNearestFiltered = new MapItem[0];
    String mSearchText = "";
    LatLng mPosition;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Null until onUpdateFilter runs, and while null isInCategory lets every item through.
     */
    boolean[] mActiveFilters;

    public MapItemAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Keeps the given list itself rather than a copy; the position affects only the displayed
     * distances, not filtering or order.
     */
    public void setData(List<MapItem> aData, LatLng aCurrentPos) {
        mNearest = aData;
        mPosition = aCurrentPos;
        updateFilter();
    }

    @Override
    public int getCount() {
        return mNearestFiltered.length;
    }

    @Override
    public Object getItem(int position) {
        if (mNearestFiltered.length <= position) {
            return null;
        }
        return mNearestFiltered[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The comparison ignores case, so a change in letter case alone is skipped, which matches the
     * title test that ignores case too.
     */
    public void setSearchText(String aFilterString) {
        if (!aFilterString.equalsIgnoreCase(mSearchText)) {
            mSearchText = aFilterString;
            updateFilter();
        }
    }

    public void updateFilter() {
        // An empty search applies the category filter only; otherwise an item must also contain
        // the search text in its title, case ignored, so "cafe" matches "Bitcoin Cafe".
        if (mSearchText.equalsIgnoreCase("")) {
            ArrayList<MapItem> nearFiltered = new ArrayList<MapItem>();
            for (MapItem mi : mNearest) {
                if (mi.isInCategory(mActiveFilters)) {
                    nearFiltered.add(mi);
                }
            }
            // Copy filtered list to array
            mNearestFiltered = new MapItem[nearFiltered.size()];
            mNearestFiltered = nearFiltered.toArray(mNearestFiltered);
        } else {
            ArrayList<MapItem> nearFiltered = new ArrayList<MapItem>();
            for (MapItem mi : mNearest) {
                if (mi.Title.toLowerCase().contains(mSearchText.toLowerCase())
                        && mi.isInCategory(mActiveFilters)) {
                    nearFiltered.add(mi);
                }
            }
            // Copy filtered list to array
            mNearestFiltered = new MapItem[nearFiltered.size()];
            mNearestFiltered = nearFiltered.toArray(mNearestFiltered);
        }

        // Sort array by distance
        Arrays.sort(mNearestFiltered, new Comparator<MapItem>() {

            @Override
            public int compare(MapItem lhs, MapItem rhs) {
                return Float.compare(lhs.Distance, rhs.Distance);
            }
        });
        notifyDataSetChanged();
        Log.i("MIA", "datachanged " + mNearest.size() + " " + mNearestFiltered.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mInflater = LayoutInflater.from(mContext);
        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.twoline2, parent, false);
        }

        // Finally update the view
        if (mNearest != null && position < getCount()) {
            TextView title = convertView.findViewById(R.id.listitemTitle);
            TextView subtitle = convertView.findViewById(R.id.listitemSubtitle);
            ImageView image = convertView.findViewById(R.id.listitemImage);
            TextView dist = convertView.findViewById(R.id.listitemDistance);
            // position is below getCount here, so this index into the filtered array is in range.
            MapItem m = mNearestFiltered[position];
            title.setText(Utils.toCamelCase(m.Title));
            // Visibility is set in both branches because a recycled row may carry the other state.
            if (m.Description.equalsIgnoreCase(""))
                subtitle.setVisibility(View.GONE);
            else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(m.Description);
            }
            image.setImageResource(m.Icon);
            if (mPosition != null) {
                double distance = m.distFrom(mPosition);
                // Beyond 5000 m whole kilometres are shown, so 7890 m gives "7km"; above 1000 m
                // two truncated decimals, so 3456 m gives 3.456, times 100 floored to 345, then
                // "3.45km"; otherwise whole metres, so 850.7 m gives "850m".
                if (distance > 5000)
                    dist.setText((int) Math.floor(distance / 1000) + "km "
                            + mContext.getResources().getText(R.string.misc_away));
                else if (distance > 1000)
                    dist.setText(Math.floor((distance / 1000) * 100) / 100 + "km "
                            + mContext.getResources().getText(R.string.misc_away));
                else
                    dist.setText((int) Math.floor(distance) + "m "
                            + mContext.getResources().getText(R.string.misc_away));
                dist.setVisibility(View.VISIBLE);
            } else {
                // Hiding the distance view also keeps a value left in a recycled row from showing.
                dist.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public void onUpdateFilter(boolean[] aFilter) {
        mActiveFilters = aFilter;
        updateFilter();
    }
}
