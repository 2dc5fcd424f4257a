/*
 * Shows map items as clustered markers on a Google Map held in a child SupportMapFragment. Data
 * comes in through onDataUpdate and the category filter through onUpdateFilter. Both are kept in
 * fields because they may arrive before the map does, and they are applied once onMapReady builds
 * the cluster manager and loads the items. After that, each camera move passes the current zoom to
 * the renderer and reclusters.
 */
package com.selrafen.bitcoinmap;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import java.util.List;

public class BTCMapFragment extends Fragment implements DataUser, CategoryFilter {

    private GoogleMap mMap;

    private ClusterRenderer mClusterRenderer;
    private ClusterManager<MapItem> mClusterManager;

    private View mRootView;

    /**
     * Read when the cluster manager is set up, to center the camera, and again at click time, to
     * pass to the item dialog.
     */
    LatLng mCurrentLocation = null;

    List<MapItem> mData = null;
    boolean done = false;

    public BTCMapFragment(){

    }
    public void setInitialLocation(LatLng location){
        mCurrentLocation = location;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FRAGMENT", "Creating view Map");
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_map, container, false);
        setupMap();

        return mRootView;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        menu.clear(); // remove inflated menu
        inflater.inflate(R.menu.main_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void setupMap(){
        // The map is fetched once, so later calls, such as those made through getMap(), return at
        // once.
        if(mMap != null){
            return;
        }
        SupportMapFragment mapFragment;
        try {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }catch (Exception e){
            return;
        }
        // getMapAsync returns before the map is ready, so mMap stays null, and getMap() returns
        // null, until this callback runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if(googleMap == null){
                    return;
                }

                mMap = googleMap;
                // The manager is built before the items are loaded, so updateClusterManager has a
                // manager to fill.
                setClusterManager();
                updateClusterManager();
                mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

                    @Override
                    public void onCameraMove() {

                        // The renderer's cluster-size threshold depends on zoom, so the clusters
                        // are recomputed on every camera move.
                        mClusterRenderer.setZoom(mMap.getCameraPosition().zoom);
                        mClusterManager.cluster();
                    }
                });
            }
        });

    }

    public GoogleMap getMap() {
        setupMap();
        return mMap;
    }


    /**
     * The location is only stored; the camera does not move until setClusterManager runs again.
     */
    public void onLocationChanged(LatLng location) {
        mCurrentLocation = location;
    }

    public void setClusterManager(){
       // This step runs on every call, even when the manager already exists, and centers on the
       // saved location at zoom 10.
       if(mCurrentLocation != null){
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, 10.0f));
        }
        if(mClusterManager!=null){
            return;
        }
        // Initialize the manager with the activity and the map.
        mClusterManager = new ClusterManager<MapItem>(getActivity(), getMap());


        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        getMap().setOnCameraIdleListener(mClusterManager);
        // The cluster manager takes the map's idle and marker-click events, so it can recluster
        // when the camera settles and route taps to clusters and items.
        getMap().setOnMarkerClickListener(mClusterManager);

        mClusterRenderer = new ClusterRenderer(getActivity(), mMap, mClusterManager);
        mClusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<MapItem>());
        mClusterManager.setRenderer(mClusterRenderer);
        mClusterManager.clearItems();
        // Applies any filter that arrived before the map was ready.
        if(mClusterRenderer != null) {
            mClusterRenderer.onUpdateFilter(mActiveFilters);
            mClusterManager.cluster();
        }

        // Show the item details dialog when a marker is clicked
        mClusterManager.setOnClusterItemClickListener(
                new ClusterManager.OnClusterItemClickListener<MapItem>() {
                    @Override
                    public boolean onClusterItemClick(MapItem item) {
                        // mCurrentLocation is read when the marker is tapped, so the dialog gets
                        // the latest stored location.
                        new MapItemDialog(item, mCurrentLocation).show(getFragmentManager(),"MapItemDialog");
                        return false;
                    }
                });
        // Replays data that arrived before the map was ready; updateClusterManager skips a null
        // list.
        onDataUpdate(mData);
    }

    @Override
    public void onDataUpdate(List<MapItem> data) {
        mData = data;
        // The data is stored first, so a call made before the map exists is applied later.
        if(getMap() == null){
            return;
        }
        updateClusterManager();

    }

    /**
     * Replaces the cluster manager's items with the full data set; the renderer removes the markers
     * of items that are gone and keeps the rest. Does nothing until data has arrived.
     */
    void updateClusterManager(){
        if(mData == null){
            return;
        }
        if(mClusterManager != null) {
            mClusterManager.clearItems();
            if(mData != null) {
                mClusterManager.addItems(mData);
            }
            if(mClusterRenderer != null) {
                mClusterRenderer.onUpdateFilter(mActiveFilters);
                mClusterManager.cluster();
            }
        }
        // Each update moves the camera out by one zoom level, for example from 10 to 9, and keeps
        // the target, tilt and bearing.
        CameraPosition cameraPosition = getMap().getCameraPosition();
        CameraPosition newCameraPosistion = new CameraPosition(cameraPosition.target, cameraPosition.zoom - 1, cameraPosition.tilt, cameraPosition.bearing);
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(newCameraPosistion));
    }

    boolean[] mActiveFilters;
    @Override
    public void onUpdateFilter(boolean[] active) {
        mActiveFilters = active;
        // The renderer and the manager are created together in setClusterManager, so a non-null
        // renderer means the manager exists.
        if(mClusterRenderer != null){
            mClusterRenderer.onUpdateFilter(mActiveFilters);
            mClusterManager.cluster();
        }
    }
}
