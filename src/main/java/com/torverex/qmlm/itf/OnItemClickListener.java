/*
 * Callback for an item click, passing the clicked View and the item's position.
 */
package com.torverex.qmlm.itf;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view , int position);
}
