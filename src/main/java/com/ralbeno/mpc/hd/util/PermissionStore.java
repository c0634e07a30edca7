/*
 * Saves the data URI of a returned Intent as a string in a private SharedPreferences file named
 * permission, under the key permission.
 */
package com.ralbeno.mpc.hd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PermissionStore {
    private SharedPreferences prefs;
    private Context context;

    public PermissionStore(Context context) {
        this.context = context;
        // The cast requires an Activity; any other Context throws ClassCastException here.
        prefs = ((Activity)context).getSharedPreferences("permission" ,
                Context.MODE_PRIVATE);
    }

    public void savePermission(Intent data){
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("permission", data.getData().toString());
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }
}
