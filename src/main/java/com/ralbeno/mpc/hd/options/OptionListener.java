/*
 * Callbacks for selecting or long-pressing an option, each given its Refreshable target.
 */
package com.ralbeno.mpc.hd.options;

public interface OptionListener {
    boolean onOptionLongPressed(Refreshable target);

    void onOptionSelected(Refreshable target);
}
