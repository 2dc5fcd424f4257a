/*
 * Drives the item dialog that a tap on a list row opens. The cafe and bakery rows check which
 * fields and buttons are shown and which intent each button starts. The pub row checks that the
 * save button adds a bookmark, that the bookmark survives a new activity and is found by the
 * bookmarks search, and that a second press removes it.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ItemDialogTest extends AppTest {

    /**
     * Clicks a view in the dialog and gives the next intent the activity started, or null if the
     * click started none.
     */
    private Intent click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dialogShowsThePlaceAndStartsItsIntents() {
        launch();
        // The row is found by its raw title, while the dialog must show the word-capitalised form
        // that Utils.toCamelCase gives for it.
        Dialog cafe = tap(1, "caffè centrale");
        assertEquals("Caffè Centrale", ((TextView) cafe.findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(((TextView) cafe.findViewById(R.id.itemDistance)).getText().toString().matches("\\d+m away"));
        // The cafe has no description and no website, so those views are gone, while its phone
        // number feeds the call intent.
        assertEquals(View.GONE, cafe.findViewById(R.id.itemDescription).getVisibility());
        assertEquals(View.GONE, cafe.findViewById(R.id.itemSite).getVisibility());

        Intent call = click(cafe, R.id.itemCall);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 02 7654321", call.getDataString());
        Intent directions = click(cafe, R.id.itemDirections);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("google.navigation:q=45.466,9.189", directions.getDataString());
        Intent share = click(cafe, R.id.itemShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the raw title, a label and a map search link at the place's
        // coordinates, and is wrapped in a chooser.
        assertEquals("caffè centrale: Bar https://www.google.com/maps/search/45.466,9.189",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        cafe.dismiss();

        Dialog bakery = tap(1, "Forno Brera");
        assertEquals(View.VISIBLE, bakery.findViewById(R.id.itemDescription).getVisibility());
        // The bakery is the reverse case: it has a description and a site but no phone, so the
        // call button is gone.
        assertEquals(View.GONE, bakery.findViewById(R.id.itemCall).getVisibility());
        Intent site = click(bakery, R.id.itemSite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://fornobrera.example", site.getDataString());
        ((AlertDialog) bakery).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(bakery.isShowing());
    }

    @Test
    public void aStarredPlaceStaysInBookmarksUntilItIsUnstarred() {
        launch();
        Dialog pub = tap(1, "BIRRERIA DEL DUOMO");
        // The save button toggles. Here it stars the pub, and pressed again from the bookmarks tab
        // it unstars it.
        pub.findViewById(R.id.itemSave).performClick();
        pub.dismiss();
        settle();
        ListView bookmarks = list(2);
        assertEquals(1, bookmarks.getAdapter().getCount());
        assertEquals("BIRRERIA DEL DUOMO", item(bookmarks, 0).Title);

        // A new activity must still list the bookmark. The search matches case-insensitively:
        // "birr" finds the uppercase title, while "xyz" empties the list.
        controller.pause().stop().destroy();
        launch();
        bookmarks = list(2);
        assertEquals(1, bookmarks.getAdapter().getCount());
        EditText search = activity.mBookmarksFragment.getView().findViewById(R.id.searchEntry);
        search.setText("xyz");
        assertEquals(0, bookmarks.getAdapter().getCount());
        search.setText("birr");
        assertTrue(((TextView) bookmarks.getAdapter().getView(0, null, bookmarks)
                .findViewById(R.id.listitemDistance)).getText().toString().endsWith("m away"));

        tap(2, "BIRRERIA DEL DUOMO").findViewById(R.id.itemSave).performClick();
        settle();
        assertEquals(0, list(2).getAdapter().getCount());
    }
}
