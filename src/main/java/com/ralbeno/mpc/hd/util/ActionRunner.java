package com.ralbeno.mpc.hd.util;

/**
 * Runs actions that wait for a precondition; nothing holds them back, so it is always ready.
 */
public class ActionRunner {

    public boolean isReady() {
        return true;
    }

    public void runAction(Runnable action) {
        action.run();
    }
}
