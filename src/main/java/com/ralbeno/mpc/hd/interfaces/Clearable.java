/*
 * Reports whether it is empty, and clears its history on request.
 */
package com.ralbeno.mpc.hd.interfaces;

public interface Clearable {
    boolean isEmpty();

    void clearHistory();
}
