/*
 * Holds one mapped place with its position, icon, texts and category, and serves as a clustering
 * item through getPosition, while getTitle and getSnippet return null. The category comes from
 * evaluteClassifier, which picks the first category whose keyword the text contains. isInCategory
 * checks the item against a 13-slot filter array in which slot 0 means all and slots 1 to 12
 * follow the enum order. distFrom gives the distance in metres to another point.
 */
package com.selrafen.bitcoinmap;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapItem implements ClusterItem {

    public Classifier Type;
    public LatLng Position;
    public int Icon;
    public String Title;
    public String Description;
    public String Telephone;
    public String Website;
    /**
     * MapItemAdapter sorts by this value; left at 0, all items tie.
     */
    public float Distance = 0;

    public enum Classifier {
        Accommodation, Amenity, Education, Food, Health, Money, Power, Shopping, Sport, Tourist, Transport, Default
    }

    /**
     * A null filter or a set slot 0 passes every item; otherwise only the slot for this Type is
     * read, so a Default item needs all 13 slots, and a Food item passes exactly when slot 4 is
     * true.
     */
    public boolean isInCategory(boolean[] aFilter) {
        if (aFilter == null)
            return true;

        if (aFilter[0] == true)
            return true;

        if (Type == Classifier.Accommodation && aFilter[1] == true)
            return true;

        if (Type == Classifier.Amenity && aFilter[2] == true)
            return true;

        if (Type == Classifier.Education && aFilter[3] == true)
            return true;

        if (Type == Classifier.Food && aFilter[4] == true)
            return true;

        if (Type == Classifier.Health && aFilter[5] == true)
            return true;

        if (Type == Classifier.Money && aFilter[6] == true)
            return true;

        if (Type == Classifier.Power && aFilter[7] == true)
            return true;

        if (Type == Classifier.Shopping && aFilter[8] == true)
            return true;

        if (Type == Classifier.Sport && aFilter[9] == true)
            return true;

        if (Type == Classifier.Tourist && aFilter[10] == true)
            return true;

        if (Type == Classifier.Transport && aFilter[11] == true)
            return true;

        if (Type == Classifier.Default && aFilter[12] == true)
            return true;

        return false;
    }

    public MapItem(LatLng aPos, String aTitle, int aIcon, String aDesc, String aTel, String aWeb,
            Classifier aClass) {
        Type = aClass;
        Position = aPos;
        Icon = aIcon;
        Title = aTitle;
        Description = aDesc;
        Telephone = aTel;
        Website = aWeb;
    }

    /**
     * Tests run in a fixed order and the first hit wins, so "food shopping" gives Food; text with
     * no keyword gives Default, and aInput must not be null.
     */
    public static Classifier evaluteClassifier(String aInput) {
        if (aInput.contains("accommodation"))
            return Classifier.Accommodation;

        if (aInput.contains("amenity"))
            return Classifier.Amenity;

        if (aInput.contains("education"))
            return Classifier.Education;

        if (aInput.contains("food"))
            return Classifier.Food;

        if (aInput.contains("health"))
            return Classifier.Health;

        if (aInput.contains("money"))
            return Classifier.Money;

        if (aInput.contains("power"))
            return Classifier.Power;

        if (aInput.contains("shopping"))
            return Classifier.Shopping;

        // "transport" contains "sport", so it is tested first.
        if (aInput.contains("transport"))
            return Classifier.Transport;

        if (aInput.contains("sport"))
            return Classifier.Sport;

        if (aInput.contains("tourist"))
            return Classifier.Tourist;

        return Classifier.Default;
    }

    @Override
    public LatLng getPosition() {
        return Position;
    }

    /**
     * Returns positive infinity for a null point; otherwise the metres are read from the first
     * slot of the array that Location.distanceBetween fills.
     */
    public float distFrom(LatLng aPosition) {
        if (aPosition == null)
            return Float.POSITIVE_INFINITY;
        float[] results = new float[4];
        Location.distanceBetween(Position.latitude, Position.longitude, aPosition.latitude,
                aPosition.longitude, results);
        return results[0];
    }

    @Override
    public boolean equals(Object aO) {
        if (!(aO instanceof MapItem))
            return false;
        MapItem mi = (MapItem) aO;
        // Equality rests on Title and Description only, so two items at different positions with
        // the same texts are equal; the other item's Title and Description must be non-null.
        return mi.Title.equals(this.Title) && mi.Description.equals(this.Description);
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
