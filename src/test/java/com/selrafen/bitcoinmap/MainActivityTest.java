/*
 * Covers how MainActivity starts and is wired together. It checks the four action-bar tabs and the
 * pager, which stay in step both ways and log analytics hits under the Analytics tag. It also
 * checks the location permission request and the fixes passed to the near and map pages. Further
 * tests cover page data after a recreate, the toast shown when no provider is on, the About text
 * link and the exit menu item.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MainActivityTest extends AppTest {

    /**
     * Hits are read back from the log. Each message is the tracker name followed by the event's
     * field map.
     */
    private List<String> hits() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void startShowsFourTabsThatSwitchThePagesAndTracksThem() {
        launch();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(4, bar.getTabCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++)
            titles[i] = bar.getTabAt(i).getText().toString();
        assertEquals(Arrays.asList("MAP", "NEAR", "BOOKMARKS", "ABOUT"), Arrays.asList(titles));
        // Launch must log the start event once, with value 1.
        assertTrue(hits().contains("global_tracker {category=BitcoinMap, action=Start, label=App start, value=1}"));

        selectTab(2);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertTrue(hits().contains("global_tracker {category=BitcoinMap, action=Change Tab, label=BOOKMARKS, value=1}"));

        // A swipe moves the pager, which selects the matching tab.
        activity.mViewPager.setCurrentItem(1);
        settle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(hits().contains("global_tracker {category=BitcoinMap, action=Change Tab, label=NEAR, value=1}"));
    }

    @Test
    public void locationIsAskedForAndFollowedOnceGranted() {
        // grantLocation is not called here, so setup must ask for location. Until the grant, the
        // near page has no position.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(activity.mNearFragment.mCurrentLocation);

        grantLocation();
        giveFix(LAT, LON);
        // The grant result is passed in by hand after granting through the shadow. The near page
        // must take the fix at once, before any settle.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {0, 0});
        assertEquals(LAT, activity.mNearFragment.mCurrentLocation.latitude, 1e-9);

        settle();
        giveFix(45.5, 9.2);
        settle();
        // A later fix must reach both the static CurrentPosition and the map page, so updates keep
        // coming after the first.
        assertEquals(45.5, MainActivity.CurrentPosition.latitude, 1e-9);
        assertEquals(45.5, activity.mMapFragment.mCurrentLocation.latitude, 1e-9);
    }

    @Test
    public void aCoarseOnlyGrantFollowsNetworkFixes() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Only coarse location is granted and the result arrays are empty, so fixes must come from
        // the network provider. The stop and start below checks that updates resume when the
        // activity comes back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        giveFix(LocationManager.NETWORK_PROVIDER, 45.5, 9.2);
        settle();
        assertEquals(45.5, activity.mMapFragment.mCurrentLocation.latitude, 1e-9);

        controller.stop().start();
        giveFix(LocationManager.NETWORK_PROVIDER, 45.6, 9.2);
        settle();
        assertEquals(45.6, activity.mMapFragment.mCurrentLocation.latitude, 1e-9);
    }

    @Test
    public void aRecreatedActivityFeedsThePagesItShows() {
        launch();
        // An item dialog is open during the recreate. The new activity's near page must still hold
        // the 15 places.
        tap(1, "Forno Brera");
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(15, list(1).getAdapter().getCount());
    }

    @Test
    public void aToastHintsWhenNoLocationProviderIsOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network are off before the start, so setup must show the err_enable toast.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_enable)));
    }

    @Test
    public void aboutTabShowsTheTextWithALinkThatRespondsToTaps() {
        launch();
        selectTab(3);
        TextView about = activity.mAboutFragment.getView().findViewById(R.id.aboutTextView);
        // The text must carry at least one URLSpan and a LinkMovementMethod, so its links react to
        // taps.
        assertTrue(about.getText().toString().startsWith("Bitcoin Map shows"));
        URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
        assertTrue(links.length > 0);
        assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void exitClosesTheApp() {
        launch();
        assertFalse(activity.isFinishing());
        // The exit item must finish the activity.
        menu(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }
}
