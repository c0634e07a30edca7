package com.ralbeno.mpc.hd.helpers;

/**
 * An action on some data, run by a confirmation dialog through onConfirm(getData()).
 */
public class TrackTask {

    private final Object data;

    public TrackTask(Object data) {
        this.data = data;
    }

    public void onConfirm(Object data) {
    }

    public Object getData() {
        return data;
    }
}
