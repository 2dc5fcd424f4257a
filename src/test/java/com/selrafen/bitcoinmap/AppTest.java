package com.selrafen.bitcoinmap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.selrafen.bitcoinmap.stubs.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone would: the stubs/ data server answers the download, location
 * permission is granted and the fix is in the town of the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final double LAT = 45.4642;
    static final double LON = 9.1900;

    DataServer server;
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(Paths.get("stubs/server/bitcoin.json"), 0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_data_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    void giveFix(double lat, double lon) {
        giveFix(LocationManager.GPS_PROVIDER, lat, lon);
    }

    void giveFix(String provider, double lat, double lon) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Starts MainActivity with the fix in town and waits for its data to be shown. */
    MainActivity launch() {
        grantLocation();
        giveFix(LAT, LON);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settleUntil(() -> DataStore.get(app).items.size() > 0);
        settle();
        return activity;
    }

    /** Runs the main looper, with time passing, until the condition holds or 10 s have gone. */
    static void settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            step();
        }
    }

    /** Lets background work and animations that are under way finish. */
    static void settle() {
        for (int i = 0; i < 25; i++)
            step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        settle();
    }

    void selectTab(int position) {
        activity.getActionBar().setSelectedNavigationItem(position);
        settle();
    }

    /** The list of the tab's page, once the pager has made it. */
    ListView list(int tab) {
        selectTab(tab);
        View page = activity.mSectionsPagerAdapter.getItem(tab).getView();
        return page.findViewById(R.id.list);
    }

    static MapItem item(ListView list, int row) {
        return (MapItem) list.getAdapter().getItem(row);
    }

    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item(list, i).Title.equals(title))
                return i;
        return -1;
    }

    /** Taps the place's row in the tab's list and gives the item dialog that opens. */
    Dialog tap(int tab, String title) {
        ListView list = list(tab);
        int row = row(list, title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapItemDialog")).getDialog();
    }
}
