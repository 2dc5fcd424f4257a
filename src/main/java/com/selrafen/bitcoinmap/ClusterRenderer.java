/*
 * Draws map items and their clusters for the cluster manager, giving each item its own drawable
 * icon and hiding items whose category is not in the active filter. The filter array and the
 * current zoom are pushed in from outside through onUpdateFilter and setZoom. Neither takes effect
 * until the next clustering pass.
 */
package com.selrafen.bitcoinmap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

public class ClusterRenderer extends DefaultClusterRenderer<MapItem> implements CategoryFilter {

    Context mContext;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }


    @Override
    protected void onClusterItemUpdated(MapItem item, Marker marker){
        marker.setIcon(BitmapDescriptorFactory.fromResource (item.Icon));
        marker.setVisible(item.isInCategory(mActiveFilters));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(getDescriptorForCluster(cluster));
    }

    @Override
    protected void onClusterUpdated(Cluster<MapItem> cluster, Marker marker) {
        marker.setIcon(getDescriptorForCluster(cluster));
    }

    @Override
    protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource (item.Icon));
        markerOptions.visible(item.isInCategory(mActiveFilters));
    }

    /**
     * A filter change keeps the clusters as they are but changes which markers show, so every
     * clustering is rendered.
     */
    @Override
    protected boolean shouldRender(Set<? extends Cluster<MapItem>> oldClusters, Set<? extends Cluster<MapItem>> newClusters) {
        return true;
    }

    /**
     * Starts at 0, which selects the small-cluster threshold until the first setZoom call.
     */
    private float zoom = 0;

    public void setZoom(float zoom){
        this.zoom = zoom;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Below zoom 6, any group of two or more is drawn as a cluster; from zoom 6 up, only
        // groups of seven or more are. A group of five therefore shows as a cluster at zoom 4 but
        // as five separate markers at zoom 8.
        if(zoom < 6){
            return cluster.getSize() > 1;
        }
        return cluster.getSize() > 6;
    }

    @Override
    public void onUpdateFilter(boolean[] active) {
        mActiveFilters = active;
    }

    boolean[] mActiveFilters;


}
