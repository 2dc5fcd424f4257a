/*
 * Lists the map items lying within the user's radius of the current location, with search text and
 * category filters applied by the adapter. Items arrive through onDataUpdate and positions through
 * onLocationChanged; both rebuild mNearest from mData and push it, with the active filters, to the
 * adapter. A location or filter set before the view exists is kept and replayed into the adapter
 * when onCreateView runs. Tapping a row opens a MapItemDialog for that item.
 */
package com.selrafen.bitcoinmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NearFragment extends Fragment implements DataUser, CategoryFilter 
{
	LatLng mCurrentLocation = null;
	/**
	 * mData holds every item, and mNearest is the subset within the radius, cleared and refilled
	 * in place on each recompute.
	 */
	List<MapItem> mNearest = new ArrayList<MapItem>();
	List<MapItem> mData = new ArrayList<MapItem>();
	MapItemAdapter mAdapter = null;
	ListView mListView;
	/**
	 * May still be null when first handed to the adapter, until onUpdateFilter runs.
	 */
	boolean[] mActiveFilters;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing first leaves only this fragment's menu items in the bar.
		menu.clear();
	    inflater.inflate(R.menu.main_nearyou, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}	
	   
    /**
     * The radius preference is stored as a string of kilometres and returned in metres: the
     * default "50" gives 50000; with no activity yet, 5000 is used.
     */
    public float getDistance()
    {
    	if (getActivity()==null) return 5000;
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return Integer.parseInt(preferences.getString("pref_key_radius", "50"))*1000;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i("FRAGMENT", "Creating view Near");
        View v = inflater.inflate(R.layout.fragment_near, container, false);
        mListView = v.findViewById(R.id.list);
        
        // The adapter is kept across view recreation so its data and filters survive.
        if (mAdapter==null)
        	mAdapter = new MapItemAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        
        mAdapter.onUpdateFilter(mActiveFilters);

        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    MapItem mi = (MapItem)parent.getAdapter().getItem(position);
                    new MapItemDialog(mi, mCurrentLocation).show(getFragmentManager(), "MapItemDialog");
                }
            });
        
		// A location known before the view existed is replayed with force so the list is filled at
		// once.
		if (mCurrentLocation!=null)
			onLocationChanged(mCurrentLocation, true);
		
		EditText search = v.findViewById(R.id.searchEntry);
		search.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) { }
		
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		
			public void onTextChanged(CharSequence s, int start, int before,
				int count) 
			{
				// Search text is lowercased before it reaches the adapter.
				mAdapter.setSearchText(s.toString().toLowerCase());
			}
		});
		
        return v;
	}
	
	/**
	 * Only stores the position; the list is built later, by onCreateView or a data update.
	 */
	public void setInitialLocation(LatLng position) { mCurrentLocation = position; }

	public void onLocationChanged(LatLng position, boolean force) 
	{
		if (position==null) return;

		// The first position ever received always forces a recompute.
		if (mCurrentLocation==null)
		{
			mCurrentLocation = position;
			force = true;
		}
	
		// An unchanged position is skipped unless forced; the coordinates must match exactly.
		if ( (!force) && (position.latitude==mCurrentLocation.latitude) && 
				(position.longitude==mCurrentLocation.longitude)) return;
		
		float distance = getDistance();
		mCurrentLocation = position;
		mNearest.clear();
		// Each item strictly closer than the radius gets its Distance set and is kept: with 50 km,
		// 49999 m is kept and 50000 m is dropped.
		for (MapItem mi: mData)
		{
			float dist = mi.distFrom(mCurrentLocation);
			if (dist<distance)
			{
				mi.Distance = dist;
				mNearest.add(mi);
			}
		}
		
		// Without an adapter the list is still computed and gets shown once onCreateView replays
		// the location.
		if (mAdapter!=null) 
		{
			mAdapter.onUpdateFilter(mActiveFilters);
			mAdapter.setData(mNearest, position);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void onDataUpdate(List<MapItem> list) 
	{
		// The list is kept by reference; with no location yet, onLocationChanged returns at once
		// and nothing is listed.
		mData = list;
		onLocationChanged(mCurrentLocation, true);
		if (mAdapter!=null) mAdapter.notifyDataSetChanged();
		Log.i("NF", "OnDataUpdate()");
	}

	public void onUpdateFilter(boolean[] active)
	{
        mActiveFilters = active;
        if (mAdapter!=null) mAdapter.onUpdateFilter(mActiveFilters);
	}
}
