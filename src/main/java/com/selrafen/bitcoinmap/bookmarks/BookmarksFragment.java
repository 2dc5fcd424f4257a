/*
 * Shows the saved bookmarks in a searchable list and opens a detail dialog for a tapped entry. The
 * list is the BookmarksStore singleton's own cached list, so the fragment and the store share one
 * List instance. Location updates write a distance into each item and then hand the list and
 * position to the adapter. Search text is lowercased and passed to the adapter as a filter.
 */
package com.selrafen.bitcoinmap.bookmarks;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.selrafen.bitcoinmap.DataUser;
import com.selrafen.bitcoinmap.MapItem;
import com.selrafen.bitcoinmap.MapItemAdapter;
import com.selrafen.bitcoinmap.MapItemDialog;
import com.selrafen.bitcoinmap.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends Fragment implements DataUser {
    ListView mListView;
    LatLng mCurrentLocation = null;
    List<MapItem> mBookmarks = new ArrayList<MapItem>();
    MapItemAdapter mAdapter = null;

    public BookmarksFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("FRAGMENT", "Creating view Bookmark");
        View rootView = inflater.inflate(
                R.layout.fragment_near, container, false);
        mListView = rootView.findViewById(R.id.list);

        // The adapter outlives the view, so recreating the view after onDestroyView reuses the
        // same adapter instead of building a new one.
        if(mAdapter == null)
            mAdapter = new MapItemAdapter(getActivity());

        // Takes the store's own cached list, not a copy, so later add and remove calls on the
        // store change this list too.
        mBookmarks = BookmarksStore.get(getActivity()).get();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MapItem item = (MapItem) adapterView.getAdapter().getItem(position);
                new MapItemDialog(item, mCurrentLocation)
                        .show(getActivity().getSupportFragmentManager(), "MapItemDialog");
            }
        });

        // With a known position the distances are filled in before the adapter gets the data;
        // without one the adapter gets a null position.
        if (mCurrentLocation != null) {
            onLocationChanged(mCurrentLocation);
        } else {
            mAdapter.setData(mBookmarks, null);
        }

        EditText searchEntry = rootView.findViewById(R.id.searchEntry);
        searchEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.setSearchText(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    /**
     * Only records the position; distances are computed later, when the view is created and passes
     * it to onLocationChanged.
     */
    public void setInitialLocation(LatLng pos) {
        mCurrentLocation = pos;
    }

    public void onLocationChanged(LatLng pos) {
        // A null update is ignored, so the previous position and distances stay in place.
        if (pos == null) return;
        mCurrentLocation = pos;
        for (MapItem i : mBookmarks) {
            i.Distance = i.distFrom(mCurrentLocation);
        }

        if (mAdapter != null) {
            mAdapter.setData(mBookmarks, pos);
        }
    }

    public void setData(List<MapItem> data) {
        mBookmarks = data;
        if (mAdapter != null) {
            mAdapter.setData(mBookmarks, mCurrentLocation);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataUpdate(List<MapItem> items) {
        setData(items);
    }
}
