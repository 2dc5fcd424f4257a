package com.selrafen.bitcoinmap;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.selrafen.bitcoinmap.bookmarks.BookmarksFragment;
import com.selrafen.bitcoinmap.bookmarks.BookmarksStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener,
        LocationListener {
    DataStore mDataStore;

    // Tabs and pager
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    // Fragments
    BTCMapFragment mMapFragment = new BTCMapFragment();
    NearFragment mNearFragment = new NearFragment();
    AboutFragment mAboutFragment = new AboutFragment();
    BookmarksFragment mBookmarksFragment = new BookmarksFragment();
    /**
     * One flag per filter-dialog row. Index 0 means show everything, and indexes 1 to 12 follow
     * the MapItem.Classifier order, as MapItem.isInCategory reads them. The same array object is
     * passed to the fragments and to the filter dialog.
     */
    boolean[] mFilterStates = new boolean[13];
    /**
     * Set only by onLocationChanged; static so other classes can read it, and null until the first
     * fix arrives.
     */
    public static LatLng CurrentPosition;
    LocationManager mLocationManager;
    String mProvider;

    private String getCountry() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Order here fixes both the pager page index and the action bar tab index.
     */
    ArrayList<TabEntry> mTabEntries = new ArrayList<TabEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages and dialogs are made anew below and fed through the fields, so the saved
        // fragments are not restored.
        super.onCreate(null);

        setContentView(R.layout.activity_main);

        // Prepare datastore
        DataStore.invalidate();
        BookmarksStore.invalidate();

        // Prepare tabs
        mTabEntries.add(new TabEntry(getString(R.string.title_map).toUpperCase(Locale
                .getDefault()), mMapFragment));
        mTabEntries.add(new TabEntry(getString(R.string.title_near).toUpperCase(Locale
                .getDefault()), mNearFragment));
        mTabEntries.add(new TabEntry(getString(R.string.title_bookmarks).toUpperCase(Locale
                .getDefault()), mBookmarksFragment));
        mTabEntries.add(new TabEntry(getString(R.string.title_about).toUpperCase(Locale
                .getDefault()), mAboutFragment));

        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        // mTabEntries must be filled before the adapter is attached, since getCount and the tab
        // loop below read it.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // When swiping between different sections, select the corresponding
        // tab.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab, which runs onTabSelected, so tab-change events
                // are tracked for swipes too.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the
            // TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        // Retrieve our location manager and display an enable GPS message
        // where needed
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Only a hint: startup continues with no provider enabled.
        if (!gps_enabled && !network_enabled) {
            Toast.makeText(this, getResources().getText(R.string.err_enable),
                    Toast.LENGTH_LONG).show();
        }

        mDataStore = DataStore.get(getApplicationContext());

        // Register update receiver on update datastore
        mDataStore.addDataListener(mNearFragment);
        // Both listeners are registered before UpdateTask starts, so the notifyDataUpdate in its
        // onPostExecute reaches them.
        mDataStore.addDataListener(mMapFragment);
        // The home watcher needs a stored home location, which Settings holds.
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("pref_key_home_location"))
            mDataStore.addDataListener(NearHomeStore.get(getApplicationContext()));

        Log.i("UPDATER", "About to create task...");
        // The empty string argument is not read by doInBackground.
        new UpdateTask().execute("");

        // Register bookmark store datastore
        BookmarksStore.get(getApplicationContext()).addDataListener(mBookmarksFragment);

        // Initialize filter state and notify MapFragments and NearFragment
        for (int t = 0; t < mFilterStates.length; t++) {
            // Every filter starts on, index 0 included, so all items show until the user narrows
            // them.
            mFilterStates[t] = true;
        }
        mNearFragment.onUpdateFilter(mFilterStates);
        mMapFragment.onUpdateFilter(mFilterStates);

        // Track start event
        Analytics.get(this).getTracker(Analytics.TrackerName.GLOBAL_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory("BitcoinMap").setAction("Start")
                        .setLabel("App start").setValue(1)
                        .build());

        // Enable overflow menu
        getOverflowMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forces the tabs to be embedded in the action bar.
     **/
    public void forceTabs() {
        try {
            ActionBar actionBar = getActionBar();
            Method setHasEmbeddedTabs;
            // Reflective call to a hidden ActionBar method. Any failure is swallowed and leaves
            // the tab layout as it was.
            setHasEmbeddedTabs = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs",
                    new Class[] { boolean.class });
            setHasEmbeddedTabs.setAccessible(true);
            setHasEmbeddedTabs.invoke(actionBar, true);
        } catch (Exception e) {
        }
    }

    /**
     * Enables and show overflow menu for devices that are designed with
     * physical menu button.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Clearing this private ViewConfiguration flag makes the action bar show the overflow
            // button even on devices with a hardware menu key. If the field is missing, the
            // exception is only printed.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Handle item selection
        int id = aItem.getItemId();
        if (id == R.id.action_settings) {
            this.startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_update) {
            new UpdateDialog().show(getFragmentManager(), "UpdateDialog");
            return true;
        } else if (id == R.id.action_mapview) {
            // The map may not be ready yet; the tap is then consumed with no change.
            GoogleMap gm = mMapFragment.getMap();
            if (gm == null)
                return true;
            if (gm.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                gm.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                // The item title always names the other map type, the one the next tap switches
                // to.
                aItem.setTitle(getResources().getString(R.string.action_mapview));
            } else {
                gm.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                aItem.setTitle(getResources().getString(R.string.action_satellite));
            }
            return true;
        } else if (id == R.id.action_exit) {
            this.finish();
            return true;
        } else if (id == R.id.action_filter) {
            String[] items = getResources().getStringArray(R.array.Classifier);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.action_filter));
            builder.setPositiveButton(getResources().getString(R.string.filter_apply),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The dialog writes each toggle into mFilterStates itself. The listener below only
            // adds the links with row 0 and pushes the result out.
            builder.setMultiChoiceItems(items, mFilterStates,
                    new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                            AlertDialog alert = (AlertDialog) dialog;
                            ListView lv = alert.getListView();
                            // Unchecking any row also clears row 0. A set index 0 lets every item
                            // through in isInCategory, so it must not stay on once a category is
                            // off.
                            if (isChecked == false) {
                                mFilterStates[0] = false;
                                lv.setItemChecked(0, false);
                            }

                            // Row 0 acts as select all: checking or unchecking it sets every other
                            // row the same way.
                            if (which == 0) {
                                for (int it = 1; it < mFilterStates.length; it++) {
                                    lv.setItemChecked(it, isChecked);
                                    mFilterStates[it] = isChecked;
                                }
                            }
                            // Fragments are updated on every toggle, not when Apply is pressed.
                            mNearFragment.onUpdateFilter(mFilterStates);
                            mMapFragment.onUpdateFilter(mFilterStates);
                        }
                    });
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public void onTabReselected(ActionBar.Tab aTab, FragmentTransaction aFragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab aTab, FragmentTransaction aFragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        // Tab and page indexes match because both come from mTabEntries.
        mViewPager.setCurrentItem(aTab.getPosition(), true);

        // Track change event
        Analytics.get(this).getTracker(Analytics.TrackerName.GLOBAL_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory("BitcoinMap")
                        .setAction("Change Tab").setLabel(aTab.getText().toString()).setValue(1)
                        .build());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab aTab, FragmentTransaction aFragmentTransaction) {
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fall back to the about fragment for unknown positions
            if (position < mTabEntries.size()) {
                return mTabEntries.get(position).Frag;
            } else
                return mAboutFragment;
        }

        @Override
        public int getCount() {
            return mTabEntries.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < mTabEntries.size())
                return mTabEntries.get(position).Title;
            else
                return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;

        // Give the new location to our near and map fragments
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        CurrentPosition = ll;
        mMapFragment.onLocationChanged(ll);
        mNearFragment.onLocationChanged(ll, false);
        mBookmarksFragment.onLocationChanged(ll);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop whenever the activity is no longer visible; onStart registers them again.
        mLocationManager.removeUpdates(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Create location provider
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {
            // Ask for the location permissions; the result is handled in
            // onRequestPermissionsResult
            ActivityCompat.requestPermissions(
                    this, new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 0
            );
            // Without either permission no location is read or requested here.
            // onRequestPermissionsResult starts updates once access is granted.
            return;
        }

        Criteria criteria = new Criteria();
        // Passing false allows a disabled provider, so the last known fix may come from any
        // provider. Live updates below come from GPS, or from the network with coarse access only.
        mProvider = mLocationManager.getBestProvider(criteria, false);
        Location location = mLocationManager.getLastKnownLocation(mProvider);
        // At most one update every 5000 ms, and only after moving at least 1 m.
        mLocationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 5000, 1, this);

        if (location != null) {
            // Initialize the location fields
            Log.i("MA", "Pos: " + location.getLatitude() + " " + location.getLongitude());
            mNearFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                    .getLongitude()));
            mMapFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                    .getLongitude()));
            mBookmarksFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                    .getLongitude()));
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current permission state instead of grantResults and ignores requestCode.
        // Either permission is enough to start updates; GPS ones need fine access.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = new Criteria();
            mProvider = mLocationManager.getBestProvider(criteria, false);
            Location location = mLocationManager.getLastKnownLocation(mProvider);
            mLocationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 5000, 1, this);

            if (location != null) {
                // Initialize the location fields
                Log.i("MA", "Pos: " + location.getLatitude() + " " + location.getLongitude());
                mNearFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                        .getLongitude()));
                mMapFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                        .getLongitude()));
                mBookmarksFragment.setInitialLocation(new LatLng(location.getLatitude(), location
                        .getLongitude()));
            }
        }
    }

    /**
     * Pairs a tab title with the fragment shown on that page.
     */
    private class TabEntry {
        public TabEntry(String aTitle, Fragment aFrag) {
            Title = aTitle;
            Frag = aFrag;
        }

        public String Title;
        public Fragment Frag;
    }

    private class UpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.i("UPDATER", "Executing update task check");
            // With no stored data the update dialog is offered instead of loading. onPostExecute
            // notifies the listeners in both cases. Both touch views, so both run on the main
            // thread; the dialog also when the activity has already saved its state.
            if (!mDataStore.isDataAvailable()) {
                Log.i("UPDATER", "Data not available");
                runOnUiThread(() -> getFragmentManager().beginTransaction()
                        .add(new UpdateDialog(), "UpdateDialog").commitAllowingStateLoss());
            } else {
                Log.i("UPDATER", "Data available, loading");
                runOnUiThread(() -> mDataStore.load());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the background step, so listeners can touch their
            // views.
            mDataStore.notifyDataUpdate();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
