/*
 * Checks how the app gets, keeps and reads its place data. The first start downloads from the
 * local data server set up in AppTest, writes bitcoin_data.json and fills DataStore. Later starts
 * read that file with no update dialog. Menu updates replace the items, while a failed or
 * cancelled update must leave the 16 stored items in place. Parsing is tested on a DataStore built
 * without a context, and a truncated stored file must leave the app running with no items.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DataTest extends AppTest {

    /**
     * Searches every dialog shown since the last ShadowDialog.reset() for the update progress bar,
     * and gives null when none holds one, as on a start that loads stored data.
     */
    private static ProgressBar updateProgress() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.updateProgressBar) != null)
                return d.findViewById(R.id.updateProgressBar);
        return null;
    }

    @Test
    public void firstStartDownloadsStoresAndHandsOnTheData() throws Exception {
        launch();
        assertTrue(updateProgress().getProgress() > 90);
        File stored = new File(app.getFilesDir(), "bitcoin_data.json");
        // The stored file must equal the served file with its newlines removed, so the data is
        // kept as a single line.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/bitcoin.json")), StandardCharsets.UTF_8)
                .replace("\n", ""), new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.updatedialog_done)));
        assertEquals(16, DataStore.get(app).items.size());
        // 15 of the 16 places are within the 50 km radius.
        assertEquals(15, activity.mNearFragment.mAdapter.getCount());
        assertFalse(activity.mMapFragment.getMap().getMarkers().isEmpty());
    }

    @Test
    public void nextStartLoadsTheStoredDataWithoutADialog() {
        launch();
        // The first activity is torn down and the server stopped, so the second start can only get
        // its 15 near places from the stored file. The reset drops the first start's dialogs, so
        // updateProgress sees only new ones.
        controller.pause().stop().destroy();
        server.stop();
        ShadowDialog.reset();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(updateProgress());
        assertEquals(15, activity.mNearFragment.mAdapter.getCount());
    }

    @Test
    public void menuUpdateDownloadsAgain() {
        launch();
        server.setData("[{\"lat\":45.4642,\"lon\":9.19,\"icon\":\"food_pub\",\"title\":\"Only One\"}]"
                .getBytes(StandardCharsets.UTF_8));
        menu(R.id.action_update);
        // The download runs off the main thread, so the test waits for the count to go from 16 to
        // 1. The extra settle then lets the near list catch up.
        settleUntil(() -> DataStore.get(app).items.size() == 1);
        settle();
        assertEquals(1, activity.mNearFragment.mAdapter.getCount());
        assertEquals("Only One", ((MapItem) activity.mNearFragment.mAdapter.getItem(0)).Title);
    }

    @Test
    public void aFailedDownloadKeepsTheStoredData() {
        launch();
        // With the server stopped the download fails. The test waits for the I/O error toast and
        // then checks that the earlier 16 items remain.
        server.stop();
        menu(R.id.action_update);
        settleUntil(() -> ShadowToast.showedToast(app.getString(R.string.updatedialog_ioerr)));
        assertEquals(16, DataStore.get(app).items.size());
    }

    @Test
    public void anUpdateCancelledBeforeTheDownloadEndsIsDropped() {
        launch();
        // From here on, AsyncTask work goes to a paused executor, so the dialog can be cancelled
        // before the download runs. runAll then finishes the download, and the result must be
        // dropped.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        menu(R.id.action_update);
        ShadowDialog.getLatestDialog().cancel();
        settle();
        downloads.runAll();
        settle();
        assertEquals(16, DataStore.get(app).items.size());
    }

    private static MapItem parse(String json) throws JSONException {
        // A null context is enough here, because read() fills items straight from the stream.
        DataStore store = new DataStore(null);
        store.read(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        return store.items.get(0);
    }

    @Test
    public void parseDefaultsOptionalFieldsAndNeedsPositionAndIcon() throws Exception {
        // Only lat, lon and icon are given. The four text fields must come back empty, the icon
        // string must pick both the pub drawable and the Food type, and lon must land in
        // Position.longitude.
        MapItem item = parse("[{\"lat\":1.5,\"lon\":2.5,\"icon\":\"food_pub\"}]");
        assertEquals("", item.Title);
        assertEquals("", item.Description);
        assertEquals("", item.Telephone);
        assertEquals("", item.Website);
        assertEquals(R.drawable.pub, item.Icon);
        assertEquals(MapItem.Classifier.Food, item.Type);
        assertEquals(2.5, item.Position.longitude, 0);

        // Each entry lacks one of lat, lon or icon in turn, and each must make read() throw
        // JSONException. fail() is reached only if parsing succeeded.
        for (String missing : new String[] {"{\"lon\":2,\"icon\":\"x\"}", "{\"lat\":1,\"icon\":\"x\"}",
                "{\"lat\":1,\"lon\":2}"}) {
            try {
                parse("[" + missing + "]");
                fail(missing);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void badStoredDataIsLoggedAndTheAppGoesOn() throws Exception {
        // A cut-off JSON array is written where downloaded data is kept, before any start.
        try (FileOutputStream out = app.openFileOutput("bitcoin_data.json", 0)) {
            out.write("[{\"lat\":1".getBytes(StandardCharsets.UTF_8));
        }
        // launch() waits up to 10 s for items to appear and would time out here, so this start
        // only settles.
        startWithoutWaitingForData();
        assertFalse(activity.isFinishing());
        assertTrue(DataStore.get(app).items.isEmpty());
        assertEquals(0, activity.mNearFragment.mAdapter.getCount());
    }

    /**
     * Does what launch() does, minus the wait for data. Permission and fix come before setup so
     * the start can place the user.
     */
    private void startWithoutWaitingForData() {
        grantLocation();
        giveFix(LAT, LON);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }
}
