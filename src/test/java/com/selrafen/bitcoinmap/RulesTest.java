/*
 * Tests the plain rules behind categories and icons, with no activity: MapItem.evaluteClassifier,
 * MapItem.isInCategory against filter rows, and DataStore.typeToIcon.
 */
package com.selrafen.bitcoinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class RulesTest {

    @Test
    public void classifierTakesTheFirstMatchInItsOrder() {
        assertEquals(MapItem.Classifier.Accommodation, MapItem.evaluteClassifier("accommodation_hotel"));
        // "amenity;food" must give Amenity rather than Food, so the first classifier to match in
        // order wins.
        assertEquals(MapItem.Classifier.Amenity, MapItem.evaluteClassifier("amenity;food"));
        assertEquals(MapItem.Classifier.Food, MapItem.evaluteClassifier("food_pub"));
        assertEquals(MapItem.Classifier.Shopping, MapItem.evaluteClassifier("shopping_book"));
        assertEquals(MapItem.Classifier.Transport, MapItem.evaluteClassifier("transport_taxi"));
        assertEquals(MapItem.Classifier.Default, MapItem.evaluteClassifier("_bitcoin"));
    }

    @Test
    public void categoryFilterRowsFollowTheClassifierOrder() {
        MapItem.Classifier[] types = MapItem.Classifier.values();
        // Filter row r must match only the classifier at index r - 1. With just row r set, each
        // type must match exactly where t + 1 equals r.
        for (int row = 1; row <= 12; row++) {
            boolean[] filter = new boolean[13];
            filter[row] = true;
            for (int t = 0; t < types.length; t++) {
                MapItem item = new MapItem(new LatLng(0, 0), "t", 0, "", "", "", types[t]);
                assertEquals(types[t] + " in row " + row, t + 1 == row, item.isInCategory(filter));
            }
        }
        MapItem food = new MapItem(new LatLng(0, 0), "t", 0, "", "", "", MapItem.Classifier.Food);
        boolean[] all = new boolean[13];
        all[0] = true;
        // Row 0 alone matches any type, and a null filter matches too. A filter with every row
        // false matches nothing.
        assertTrue(food.isInCategory(all));
        assertTrue(food.isInCategory(null));
        assertFalse(food.isInCategory(new boolean[13]));
    }

    @Test
    public void exactIconTypesComeBeforeThePrefixFallbacks() {
        DataStore store = new DataStore(null);
        assertEquals(R.drawable.pub, store.typeToIcon("food_pub"));
        // Icon lookup ignores case. Exact types such as food_pub and shopping_bakery get their own
        // icons. Other types fall back by prefix: food_bakery gives fastfood and shopping_toys
        // gives gifts, while FOOD_X gives generic.
        assertEquals(R.drawable.pub, store.typeToIcon("FOOD_PUB"));
        assertEquals(R.drawable.fastfood, store.typeToIcon("food_bakery"));
        assertEquals(R.drawable.generic, store.typeToIcon("FOOD_X"));
        assertEquals(R.drawable.bakery, store.typeToIcon("shopping_bakery"));
        assertEquals(R.drawable.gifts, store.typeToIcon("shopping_toys"));
        assertEquals(R.drawable.museum, store.typeToIcon("tourist_zoo"));
        assertEquals(R.drawable.taxi, store.typeToIcon("transport_taxi_rank"));
        assertEquals(R.drawable.car, store.typeToIcon("transport_other"));
        assertEquals(R.drawable.hotel, store.typeToIcon("accommodation_camping"));
        assertEquals(R.drawable.bank, store.typeToIcon("money_atm"));
        assertEquals(R.drawable.snowboarding, store.typeToIcon("sport_ski"));
        assertEquals(R.drawable.landmark, store.typeToIcon("poi_villa"));
        assertEquals(R.drawable.bitcoin, store.typeToIcon("_BITCOIN"));
        // A type with no rule gets the generic icon.
        assertEquals(R.drawable.generic, store.typeToIcon("education_school"));
    }
}
