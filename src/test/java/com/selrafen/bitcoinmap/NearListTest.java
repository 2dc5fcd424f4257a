/*
 * Checks the near list and its filter dialog. The list must hold the 15 places within the radius,
 * sorted by distance from the launch fix, with the distance shown in metres or kilometres by
 * range. The search box narrows the list. The filter has 13 rows: row 0 stands for all categories,
 * and each other row stands for one type.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NearListTest extends AppTest {

    /**
     * Builds a fresh row view and reads its distance label.
     */
    private static String distanceText(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.listitemDistance))
                .getText().toString();
    }

    @Test
    public void nearListHoldsThePlacesInTheRadiusNearestFirstAndSearchNarrowsIt() {
        launch();
        ListView list = list(1);
        assertEquals(15, list.getAdapter().getCount());
        // Gelateria Torino is the one sample place outside the radius.
        assertEquals(-1, row(list, "Gelateria Torino"));
        LatLng here = new LatLng(LAT, LON);
        // Each distance must be no smaller than the one before it.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            assertTrue(item(list, i - 1).distFrom(here) <= item(list, i).distFrom(here));
        assertEquals("Birreria Del Duomo", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.listitemTitle)).getText().toString());

        // Over 5 km whole km, from 1 to 5 km two decimals, else whole metres; all floored.
        double far = item(list, row(list, "Villa Reale")).distFrom(here);
        // For example, 7345 m shows as "7km away", 2345 m gives floor(234.5)/100 and shows as
        // "2.34km away", and 845.7 m shows as "845m away".
        assertEquals((int) Math.floor(far / 1000) + "km away", distanceText(list, row(list, "Villa Reale")));
        double mid = item(list, row(list, "Libreria Sud")).distFrom(here);
        assertEquals(Math.floor(mid / 10) / 100 + "km away", distanceText(list, row(list, "Libreria Sud")));
        double near = item(list, 0).distFrom(here);
        assertTrue(near < 1000);
        assertEquals((int) Math.floor(near) + "m away", distanceText(list, 0));

        // A row of a place without a description, reused for one with a description.
        View taxi = list.getAdapter().getView(row(list, "Taxi Stazione"), null, list);
        // The taxi row is passed in as the view to reuse. Row 0 has a description, so the reused
        // row must turn its subtitle back on.
        View reused = list.getAdapter().getView(0, taxi, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.listitemSubtitle).getVisibility());

        EditText search = activity.mNearFragment.getView().findViewById(R.id.searchEntry);
        // Search ignores case, so "FORNO" leaves only Forno Brera.
        search.setText("FORNO");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Forno Brera", item(list, 0).Title);
    }

    @Test
    public void filterRowZeroSetsAllAndClearingARowClearsRowZero() {
        launch();
        ListView list = list(1);
        menu(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = filter.getListView();
        assertEquals(13, rows.getAdapter().getCount());

        // All rows start checked, so tapping row 0 clears every row and empties the list.
        rows.performItemClick(null, 0, 0);
        for (int r = 0; r < 13; r++)
            assertFalse(rows.isItemChecked(r));
        assertEquals(0, list.getAdapter().getCount());

        // Food alone: the pub and the cafe are in the radius.
        rows.performItemClick(null, 4, 4);
        assertEquals(2, list.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        for (int r = 0; r < 13; r++)
            assertTrue(rows.isItemChecked(r));
        assertEquals(15, list.getAdapter().getCount());

        // Clearing row 6 must also clear row 0 and the activity's mFilterStates[0], and must drop
        // the one place of that type.
        rows.performItemClick(null, 6, 6);
        assertFalse(rows.isItemChecked(0));
        assertFalse(activity.mFilterStates[0]);
        assertEquals(-1, row(list, "Bancomat Crypto"));
        assertEquals(14, list.getAdapter().getCount());
    }
}
