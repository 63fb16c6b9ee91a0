/*
 * Callback pair that tells a list item it has been selected or cleared.
 */
package com.galtania.dao;

public interface onStateChangedListener {
    void onItemSelected();

    void onItemClear();
}
