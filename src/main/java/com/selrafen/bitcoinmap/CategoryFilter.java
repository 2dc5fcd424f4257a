/*
 * Receives the array of active category flags whenever the filter changes.
 */
package com.selrafen.bitcoinmap;

public interface CategoryFilter {
    public abstract void onUpdateFilter(boolean[] active);

}
