// Stand-in for com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener
// (BottomSheetBuilder 1.6.1), under the shortened name its callers use; no registry serves it.
package com.github.a.a.a;

import android.view.MenuItem;

public interface f {
    /** onBottomSheetItemClick: the item the user chose. */
    void a(MenuItem item);
}
