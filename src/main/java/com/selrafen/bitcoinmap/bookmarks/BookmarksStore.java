/*
 * Keeps the user's bookmarked places in a SQLite table and mirrors them in an in-memory list that
 * callers read and listeners receive. The static get(Context) hands out a single shared instance
 * until invalidate clears it. add and remove change the list and the table together, then push the
 * whole list to every registered DataUser. get fills the list from the table only while the list
 * is empty.
 */
package com.selrafen.bitcoinmap.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.selrafen.bitcoinmap.DataUser;
import com.selrafen.bitcoinmap.MapItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarksStore extends SQLiteOpenHelper {
    protected List<MapItem> items = new ArrayList<MapItem>();
    private static BookmarksStore mInstance = null;
    /**
     * Listeners are notified after each add or remove; nothing here ever removes one.
     */
    protected List<DataUser> mUsers = new ArrayList<DataUser>();
    protected Context mContext;

    public BookmarksStore(Context context) {
        super(context, "bookmarks", null, 1);
        mContext = context;
    }

    /**
     * After invalidate, the next get builds a new instance with an empty cache that reloads from
     * the table.
     */
    public static void invalidate() {
        mInstance = null;
    }

    public static BookmarksStore get(Context context) {
        if(mInstance == null)
            mInstance = new BookmarksStore(context);
        return mInstance;
    }

    public void addDataListener(DataUser user) {
        mUsers.add(user);
    }

    public void notifyDataUpdate() {
        for(int i = 0; i < mUsers.size(); ++i) {
            mUsers.get(i).onDataUpdate(items);
        }
    }

    /**
     * Bookmarks are matched by title alone, so two places with the same title count as one.
     */
    public boolean isBookmark(MapItem item) {
        for(MapItem i : items) {
            if(item.Title.equals(i.Title)) return true;
        }
        return false;
    }

    public int indexOf(MapItem item) {
        int idx = 0;
        for(MapItem i : items) {
            if(item.equals(i))
                return idx;
            idx++;
        }
        return -1;
    }

    public void add(MapItem item) {
        // A title already present is skipped, so no row is inserted and listeners are not
        // notified.
        if(isBookmark(item)) return;
        items.add(item);
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("lat", item.Position.latitude);
        values.put("lon", item.Position.longitude);
        values.put("title", item.Title);
        values.put("description", item.Description);
        values.put("telephone", item.Telephone);
        values.put("website", item.Website);
        values.put("icon", item.Icon);
        db.insert("bookmarks", null, values);
        db.close(); // Closing database connection
        notifyDataUpdate();
    }

    public void remove(MapItem item) {
        if(!isBookmark(item)) return;
        int idx = indexOf(item);
        items.remove(idx);
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this title and description is deleted.
        db.delete("bookmarks", "title = ? and description = ?", new String[]{item.Title, item.Description});
        db.close();
        notifyDataUpdate();
    }

    public List<MapItem> get() {
        // A non-empty cache is returned as is. The table is read only when the cache is empty, for
        // example on first use or after the last bookmark was removed.
        if(items.size() != 0) return items;
        items.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM bookmarks";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The cursor column indexes follow the column order in onCreate, so reordering the table
        // definition would shift every field read here.
        if (cursor.moveToFirst()) {
            do {
                // Columns: id, title, lat, lon, description, website, telephone, icon
                MapItem item = new MapItem(new LatLng(cursor.getDouble(2), cursor.getDouble(3)),
                        cursor.getString(1),
                        cursor.getInt(7),
                        cursor.getString(4),
                        cursor.getString(6),
                        cursor.getString(5),
                        MapItem.Classifier.Default
                );
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE bookmarks ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "lat DOUBLE, " +
                "lon DOUBLE, " +
                "description TEXT, " +
                "website TEXT, " +
                "telephone TEXT, " +
                "icon INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * When the stored database version is lower than the one given to the constructor, the table
     * is dropped, so all saved bookmarks are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        // Create tables again
        onCreate(db);
    }
}
