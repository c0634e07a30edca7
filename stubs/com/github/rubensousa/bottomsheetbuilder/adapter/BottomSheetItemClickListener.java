// Stand-in for BottomSheetBuilder 1.6.1's item listener (com.github.rubensousa:bottomsheetbuilder), which
// no registry serves.
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    /** The item the user chose. */
    void onBottomSheetItemClick(MenuItem item);
}
