package com.ralbeno.mpc.hd.interfaces;

/**
 * A sorted list: sortField 0 = name, 1 = length, 2 = date.
 */
public interface Reloadable {
    void toggleSelection(int sortField);

    int getSelectedState(int sortField);
}
