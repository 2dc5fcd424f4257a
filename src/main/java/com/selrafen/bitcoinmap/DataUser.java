/*
 * Receives the full item list each time the data store reloads.
 */
package com.selrafen.bitcoinmap;

import java.util.List;

public interface DataUser {
    public abstract void onDataUpdate(List<MapItem> items);
}
