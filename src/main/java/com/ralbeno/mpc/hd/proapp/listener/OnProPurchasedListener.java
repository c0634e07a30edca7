package com.ralbeno.mpc.hd.proapp.listener;

/**
 * Runs once pro is owned: at once when it already was, or after a purchase that succeeded.
 */
public interface OnProPurchasedListener {
    void onProPurchased();
}
