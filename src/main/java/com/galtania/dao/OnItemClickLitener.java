/*
 * Callback for a tap or a long press on a list item, given its view and position.
 */
package com.galtania.dao;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
