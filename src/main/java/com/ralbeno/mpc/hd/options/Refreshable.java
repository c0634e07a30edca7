/*
 * Single-method callback for an object that can be asked to refresh itself.
 */
package com.ralbeno.mpc.hd.options;

public interface Refreshable {
    void refresh();
}
