/*
 * Watches a home location and records in a SQLite table the titles of items found within the
 * radius of it, showing a toast for each title not yet recorded. get keeps one shared instance;
 * its position comes from the "pref_key_home_location" preference, written as "lat;lon", at
 * construction, or from init. onDataUpdate does nothing while the position or data is null. init
 * replaces the position and empties the table by dropping and recreating it.
 */
package com.selrafen.bitcoinmap;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NearHomeStore extends SQLiteOpenHelper implements DataUser
{
	protected Context mContext = null;
	LatLng mPosition;
    /**
     * Created with the first context passed to get and reused for every later call.
     */
    private static NearHomeStore mInstance = null;
    List<MapItem> mCurrentData;
    
    public static NearHomeStore get(Context context) 
	{
		if (mInstance==null)
			mInstance = new NearHomeStore(context);
		return mInstance;
	}
	
	public NearHomeStore(Context context)
	{
		super(context, "nearhome", null, 1);
		mContext = context;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String stored = pref.getString("pref_key_home_location", null);
		// With no home location, unset or cleared, nothing is watched until init() gets one.
		if (TextUtils.isEmpty(stored))
			return;
		String[] value = new String[2];
		// Splits at the first ';', so "45.1;9.2" gives 45.1 and 9.2.
		value[0] = stored.substring(0, stored.indexOf(";"));
		value[1] = stored.substring(stored.indexOf(";")+1);
		Log.i("NHS", value[0]);
		Log.i("NHS", value[1]);
		mPosition = new LatLng(Double.parseDouble(value[0]), Double.parseDouble(value[1]));
		Log.i("NHS", "Position: "+mPosition.toString());
	}
	
	public void init(LatLng where)
	{
		mPosition = where;
		// Dropping the table forgets every recorded title, so each item near the new home is
		// announced again on the next update.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS nearhome");
		onCreate(getWritableDatabase());
	}
	
	public float getDistance()
    {
    	if (mContext==null) return 5000;
    	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
		return Integer.parseInt(p.getString("pref_key_radius", "50"))*1000;
    }
	
	public void onDataUpdate(List<MapItem> data)
	{
		Log.i("NHS", "Data update");
		if ((mPosition==null) || (data==null))
		{
			Log.i("NHS", "Position or data null");
			return;
		}
		
		List<MapItem> newData = new ArrayList<MapItem>();
		float dist = getDistance();
		// An item counts as new only when no row has its title; positions are not compared, so
		// matching is by title alone.
		for (MapItem mi:data)
		{
			if (mi.distFrom(mPosition)<dist)
			{
				Log.i("NHS", "Found "+mi.Title);
				Cursor cur = getWritableDatabase().rawQuery("SELECT  * FROM nearhome WHERE title=?", new String[] {mi.Title});
				if (cur.getCount()==0)
					newData.add(mi);
				cur.close();
			}
		}
		Log.i("NHS", "Newdata: "+newData.size());
		

		// Each pass reopens the writable database because the close at the end of the previous
		// pass closed it.
		for (MapItem mi:newData)
		{
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			ContentValues values = new ContentValues();
			
			// insert
			values.put("lat", mi.Position.latitude);
			values.put("lon", mi.Position.longitude);
			values.put("title", mi.Title);
			sqLiteDatabase.insert("nearhome", null, values);
			sqLiteDatabase.close();
			Toast.makeText(mContext, "Nuovo locale: "+mi.Title, Toast.LENGTH_LONG).show();
			Log.i("NHS", "New store "+mi.Title);
		}
		mCurrentData = data;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Rows hold an autoincrement id, the item's title and its coordinates.
		sqLiteDatabase.execSQL("CREATE TABLE nearhome ( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, lat DOUBLE, lon DOUBLE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int arg1, int arg2)
	{
		// An upgrade discards all recorded titles and starts from an empty table.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS nearhome");
		onCreate(sqLiteDatabase);		
	}
}
