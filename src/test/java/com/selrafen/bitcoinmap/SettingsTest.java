/*
 * Tests SettingsActivity as opened from the main menu: the update entry, the near radius and the
 * home-location watcher. The settings screen is built from the intent the menu item starts. The
 * watcher's state is read from the nearhome table of NearHomeStore.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class SettingsTest extends AppTest {

    /**
     * Checks that the menu started SettingsActivity and builds a live activity from that same
     * intent.
     */
    private SettingsActivity openSettings() {
        menu(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private int position(SettingsActivity settings, String key) {
        // The preference's order is used as its row position in the settings list for the click.
        return settings.findPreference(key).getOrder();
    }

    @Test
    public void updateOpensTheUpdateDialogAndStoresTheData() {
        launch();
        server.setData("[{\"lat\":45.4642,\"lon\":9.19,\"icon\":\"food_pub\",\"title\":\"Only One\"}]"
                .getBytes(StandardCharsets.UTF_8));
        SettingsActivity settings = openSettings();
        // Resets the dialog record so that only the dialogs opened by the update entry are
        // checked.
        ShadowDialog.reset();
        settings.getListView().performItemClick(null, position(settings, "pref_key_update"), 0);
        settleUntil(() -> DataStore.get(app).items.size() == 1);
        settle();
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs())
            shown |= d.findViewById(R.id.updateProgressBar) != null;
        assertTrue(shown);
        assertEquals(1, activity.mNearFragment.mAdapter.getCount());
    }

    @Test
    public void theRadiusTakesWholeKilometresAndDecidesWhatIsNear() {
        launch();
        SettingsActivity settings = openSettings();
        EditTextPreference radius = (EditTextPreference) settings.findPreference("pref_key_radius");
        assertEquals(InputType.TYPE_CLASS_NUMBER, radius.getEditText().getInputType());
        // Sets the radius to 3 km. The new fix, 0.0001 degrees north of LAT, makes the near list
        // refresh under that radius. The 3100 m bound leaves room for the roughly 11 m the fix
        // moved.
        radius.setText("3");
        settings.finish();

        giveFix(LAT + 0.0001, LON);
        settle();
        ListView near = list(1);
        assertTrue(near.getAdapter().getCount() > 0 && near.getAdapter().getCount() < 15);
        for (int i = 0; i < near.getAdapter().getCount(); i++)
            assertTrue(item(near, i).distFrom(new LatLng(LAT, LON)) < 3100);
        assertEquals(-1, row(near, "Villa Reale"));
    }

    private int rows() {
        // Counts the rows of the nearhome table, one row per place recorded near home.
        try (Cursor c = NearHomeStore.get(app).getReadableDatabase().rawQuery("SELECT title FROM nearhome", null)) {
            return c.getCount();
        }
    }

    @Test
    public void theHomeWatcherAnnouncesEachNewPlaceNearHomeOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_home_location", LAT + ";" + LON).commit();
        launch();
        // With home at the launch point, 15 places are recorded and announced by toast. Gelateria
        // Torino lies outside and is not announced.
        assertEquals(15, rows());
        assertTrue(ShadowToast.showedToast("Nuovo locale: Villa Reale"));
        assertTrue(ShadowToast.showedToast("Nuovo locale: BIRRERIA DEL DUOMO"));
        assertFalse(ShadowToast.showedToast("Nuovo locale: Gelateria Torino"));

        // A second update of the same data must add only the done toast, so each place is
        // announced once.
        int toasts = ShadowToast.shownToastCount();
        menu(R.id.action_update);
        settleUntil(() -> ShadowToast.shownToastCount() > toasts);
        settle();
        assertEquals(app.getString(R.string.updatedialog_done), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        SettingsActivity settings = openSettings();
        ((EditTextPreference) settings.findPreference("pref_key_home_location")).setText("45.0703;7.6869");
        settings.finish();
        assertEquals(0, rows());
        menu(R.id.action_update);
        settleUntil(() -> ShadowToast.showedToast("Nuovo locale: Gelateria Torino"));
        assertEquals(1, rows());

        // A cleared home location ends the watching.
        settings = openSettings();
        ((EditTextPreference) settings.findPreference("pref_key_home_location")).setText("");
        // The table must be empty straight after, without any update.
        assertEquals(0, rows());
    }
}
