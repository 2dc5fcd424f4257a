/*
 * Checks the map page: the place markers and their icons, clustering by zoom, the map type menu
 * item and the category filter. Icons are compared by resource id. A marker drawn from a bitmap
 * reports id 0, which the tests read as a cluster. serve() swaps the served data and runs an
 * update, so the marker set follows a known number of places.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

public class MapTest extends AppTest {

    private GoogleMap map() {
        return activity.mMapFragment.getMap();
    }

    private void zoomTo(float zoom) {
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), zoom));
        settle();
    }

    /**
     * Gives the resource ids of the visible markers, sorted so that two calls over the same places
     * compare equal as lists.
     */
    private List<Integer> visibleIcons() {
        return map().getMarkers().stream().filter(Marker::isVisible)
                .map(m -> m.getIcon().getResourceId()).sorted().collect(Collectors.toList());
    }

    private Marker markerWithIcon(int icon) {
        // Gives the first marker with that icon. get() throws if there is none.
        return map().getMarkers().stream().filter(m -> m.getIcon().getResourceId() == icon).findFirst().get();
    }

    @Test
    public void markersShowThePlacesWithTheirTypesIconsAndATapOpensThePlace() {
        launch();
        // Launch must centre the camera on the fix.
        assertEquals(new LatLng(LAT, LON), map().getCameraPosition().target);
        // At zoom 16 the sample places stay apart, so each shows its own icon.
        zoomTo(16);
        List<Integer> icons = visibleIcons();
        assertTrue(icons.contains(R.drawable.pub));
        assertTrue(icons.contains(R.drawable.hotel));
        assertTrue(icons.contains(R.drawable.bitcoin));
        assertTrue(icons.contains(R.drawable.generic));

        // The same items handed on again keep their markers.
        DataStore.get(app).notifyDataUpdate();
        settle();
        assertEquals(icons, visibleIcons());

        // A click on the pub marker opens the item dialog with the title capitalised word by word.
        map().clickMarker(markerWithIcon(R.drawable.pub));
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItemDialog");
        TextView title = dialog.getDialog().findViewById(R.id.itemTitle);
        assertEquals("Birreria Del Duomo", title.getText().toString());
    }

    /**
     * Builds an array of pubs named P0, P1 and so on, each 0.0002 degrees of latitude north of the
     * one before, about 22 m apart. With three places the span is about 44 m. It then runs an
     * update and waits for that item count.
     */
    private void serve(int places) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < places; i++)
            json.append(i == 0 ? "" : ",").append("{\"lat\":").append(LAT + i * 0.0002)
                    .append(",\"lon\":").append(LON).append(",\"icon\":\"food_pub\",\"title\":\"P").append(i).append("\"}");
        server.setData(json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        menu(R.id.action_update);
        settleUntil(() -> DataStore.get(app).items.size() == places);
        settle();
    }

    @Test
    public void theZoomDecidesWhatRendersAsACluster() {
        launch();
        // The three pubs lie within about 0.0004 degrees, so only the zoom decides whether they
        // merge.
        serve(3);
        zoomTo(5);
        // Below zoom 6 two or more places are one cluster, drawn from a bitmap.
        assertEquals(1, map().getMarkers().size());
        assertEquals(0, map().getMarkers().get(0).getIcon().getResourceId());
        zoomTo(14);
        // From zoom 6 up, up to six places show one by one.
        assertEquals(3, visibleIcons().size());
        assertTrue(visibleIcons().stream().allMatch(icon -> icon == R.drawable.pub));

        // Seven places are more than the six that show one by one, so even at zoom 14 there is a
        // single cluster marker.
        serve(7);
        zoomTo(14);
        assertEquals(1, map().getMarkers().size());
        assertEquals(0, map().getMarkers().get(0).getIcon().getResourceId());
    }

    @Test
    public void theMapTypeItemSwitchesTypesAndNamesTheOther() {
        launch();
        // The options menu, as the action bar asks for it on the map page.
        Menu menu = new PopupMenu(activity, activity.mViewPager).getMenu();
        // The popup only supplies an empty Menu for the activity to fill. The item's title names
        // the type it switches to, so it must flip with each selection.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.action_mapview);
        assertEquals(app.getString(R.string.action_satellite), item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        assertEquals(app.getString(R.string.action_mapview), item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
        assertEquals(app.getString(R.string.action_satellite), item.getTitle().toString());
    }

    @Test
    public void aCategorySwitchedOffInTheFilterHidesItsMarkersAtOnce() {
        launch();
        zoomTo(16);
        // The count before filtering. Switching off Food must remove exactly its three markers.
        int shown = visibleIcons().size();
        menu(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Row 4 is Food: the pub, the cafe and the ice cream shop.
        filter.getListView().performItemClick(null, 4, 4);
        settle();
        List<Integer> icons = visibleIcons();
        assertFalse(icons.contains(R.drawable.pub));
        assertFalse(icons.contains(R.drawable.coffee));
        assertTrue(icons.contains(R.drawable.hotel));
        assertEquals(shown - 3, icons.size());
    }
}
