/*
 * Reads map entries from a JSON array, either from the bitcoin_data.json file in app storage or
 * from any stream. It turns each entry into a MapItem with an icon chosen from its type string and
 * hands the whole list to the registered DataUser listeners. One shared instance is reached
 * through get(). store() writes new data, load() reads the file back through read(), and
 * notifyDataUpdate() pushes the current list to the listeners. A listener must be added before
 * load or store runs to receive that load's items.
 */
package com.selrafen.bitcoinmap;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {

    private static DataStore mInstance = null;

    /**
     * The first context passed is kept for the life of the instance, and later calls return the
     * same object whatever their argument.
     */
    public static DataStore get(Context context) {

        if(mInstance == null){
            mInstance = new DataStore(context);
        }

        return mInstance;
    }

    /**
     * The next get() builds a fresh store, which starts with no items and no listeners.
     */
    public static void invalidate() {
        mInstance = null;
    }
    /**
     * Exact names are tested before the prefix fallback of their group, so the order of the checks
     * decides the result. For example, "food_pub" gets the pub icon, while "food_kebab" falls
     * through to the food_ fallback and gets fastfood. The exact checks ignore case but startsWith
     * does not, and a type that matches nothing gets the generic icon.
     */
    public int typeToIcon(String type){

        if(type.equalsIgnoreCase("_bitcoin")){ return R.drawable.bitcoin; }
        if(type.equalsIgnoreCase("_litecoin")){ return R.drawable.litecoin; }

        if(type.startsWith("accommodation_")){return R.drawable.hotel;}

        if(type.equalsIgnoreCase("food_bar")){ return R.drawable.bar; }
        if(type.equalsIgnoreCase("food_cafe")){ return R.drawable.coffee; }
        if(type.equalsIgnoreCase("food_drinkingtap")){ return R.drawable.bar; }
        if(type.equalsIgnoreCase("food_fastfood")){ return R.drawable.fastfood; }
        if(type.equalsIgnoreCase("food_nightclub")){ return R.drawable.nightclub; }
        if(type.equalsIgnoreCase("food_restaurant")){ return R.drawable.restaurant; }
        if(type.equalsIgnoreCase("food_pub")){ return R.drawable.pub; }

        if(type.startsWith("food_")){return R.drawable.fastfood;}

        //Financial
        if(type.startsWith("money_")){return R.drawable.bank;}

        //Shopping
        if(type.equalsIgnoreCase("shopping_jewelry")){ return R.drawable.jewelry; }

        if(type.equalsIgnoreCase("shopping_alcohol")){ return R.drawable.bar; }
        if(type.equalsIgnoreCase("shopping_bakery")){ return R.drawable.bakery; }
        if(type.equalsIgnoreCase("shopping_bicycle")){ return R.drawable.bike; }
        if(type.equalsIgnoreCase("shopping_book")){ return R.drawable.book; }
        if(type.equalsIgnoreCase("shopping_butcher")){ return R.drawable.butcher; }
        if(type.equalsIgnoreCase("shopping_car")){ return R.drawable.car; }
        if(type.equalsIgnoreCase("shopping_car_repair")){ return R.drawable.carrepair; }
        if(type.equalsIgnoreCase("shopping_clothes")){ return R.drawable.clothes; }
        if(type.equalsIgnoreCase("shopping_computer")){ return R.drawable.computer; }

        //Tourism
        if(type.equalsIgnoreCase("tourist_castle")){ return R.drawable.castle; }
        if(type.equalsIgnoreCase("tourist_cinema")){ return R.drawable.cinema; }
        if(type.equalsIgnoreCase("tourist_memorial")){ return R.drawable.memorial; }
        if(type.equalsIgnoreCase("tourist_monument")){ return R.drawable.monument; }
        if(type.equalsIgnoreCase("tourist_museum")){ return R.drawable.museum; }
        if(type.equalsIgnoreCase("tourist_picnic")){ return R.drawable.picnic; }

        if(type.startsWith("tourist_")){return R.drawable.museum;}

        //Transport

        if(type.startsWith("transport_airport")){ return R.drawable.airport; }
        // Transport types match by prefix, so "transport_bus_stop" still gets the bus icon.
        if(type.startsWith("transport_bus")){ return R.drawable.bus; }
        if(type.startsWith("transport_fuel")){ return R.drawable.oil; }
        if(type.startsWith("transport_port")){ return R.drawable.boat; }
        if(type.startsWith("transport_taxi")){ return R.drawable.taxi; }
        if(type.startsWith("transport_train")){ return R.drawable.train; }
        if(type.startsWith("transport_")){return R.drawable.car;}

        if(type.startsWith("sport_")){return R.drawable.snowboarding;}
        // Shopping types with no exact match above reach this check only after the tourist,
        // transport and sport checks; for example, "shopping_toys" gets gifts.
        if(type.startsWith("shopping_")){return R.drawable.gifts;}
        if(type.startsWith("poi_")){return R.drawable.landmark;}

        return R.drawable.generic;
    }

    /**
     * Replaced by a new list on every read(), so a listener keeps whatever list it was last given.
     */
    protected List<MapItem> items = new ArrayList<>();

    public DataStore(Context context) {
        mContext = context;
    }
    protected Context mContext;

    protected List<DataUser> mUsers = new ArrayList<>();
    public void addDataListener(DataUser user){
        mUsers.add(user);
    }
    public void read(InputStream is) throws JSONException {
        Log.i("DS", "read() started");
        // The list is replaced before parsing, so a parse error partway through leaves only the
        // entries read so far.
        items = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON does not need between tokens.
                sb.append(line);
            }
        } catch (IOException e) {
            // A read error is only logged, and parsing then runs on whatever text was collected.
            e.printStackTrace();
        }

        String json = sb.toString();
        Log.i("DS", ""+json.length());
        JSONArray array = new JSONArray(json);

        for(int i = 0; i<array.length(); i++){

            JSONObject obj = array.getJSONObject(i);

            // lat, lon and icon are required, and getDouble or getString throws JSONException when
            // one is missing; desc, phone, title and web default to empty strings.
            double lat = obj.getDouble("lat");
            double lng = obj.getDouble("lon");
            String desc = obj.has("desc")? obj.getString("desc"):"";
            String phone = obj.has("phone")? obj.getString("phone"): "";
            String title = obj.has("title")? obj.getString("title"): "";
            String web = obj.has("web") ? obj.getString("web"): "";
            String icon = obj.getString("icon");
            // The one icon string decides both the drawable, through typeToIcon, and the category
            // used for filtering, through evaluteClassifier.
            items.add(new MapItem(new LatLng(lat,lng),title,typeToIcon(icon), desc, phone, web, MapItem.evaluteClassifier(icon)));
        }
    }


    /**
     * Checks the same file that store() writes and load() reads.
     */
    public boolean isDataAvailable(){
        File dataFile = new File(this.mContext.getFilesDir(), "bitcoin_data.json");
        return dataFile.exists();
    }
    public void deleteData(){
        File dataFile = new File(this.mContext.getFilesDir(), "bitcoin_data.json");
        dataFile.delete();
    }
    /**
     * MODE_PRIVATE overwrites any earlier file. The data is then reparsed from disk, and listeners
     * are notified by both load() and notifyDataUpdate().
     */
    public void store(String data) throws IOException {
        FileOutputStream fos = mContext.openFileOutput("bitcoin_data.json", Context.MODE_PRIVATE);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
        try {
            writer.write(data);
            writer.flush();
        } finally {
            writer.close();
            fos.close();
        }
        Log.i("DS","Data size "+data.length());
        load();
        notifyDataUpdate();
    }
    public void notifyDataUpdate(){
        // Every listener receives the same list object.
        for (int i = 0; i < mUsers.size(); i++) {
            mUsers.get(i).onDataUpdate(items);
        }
        Log.i("DS", "notifyDataUpdate()");
    }
    public void load() {
        Log.i("DS", "load () started");

        // try-with-resources closes the file even when parsing fails.
        try (FileInputStream inFile = mContext.openFileInput("bitcoin_data.json")) {

            Log.i("DS","file opened");

            read(inFile);
            notifyDataUpdate();

        } catch (Exception e) {
            // Any failure, such as a missing file or bad JSON, is only printed, and listeners are
            // not notified for that load.
            e.printStackTrace();
        }
    }
}
