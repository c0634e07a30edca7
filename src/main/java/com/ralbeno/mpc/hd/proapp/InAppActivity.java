/*
 * Shows whether the pro upgrade is owned and offers a buy button that is enabled only while
 * billing is ready and pro is not owned. A ProApp made in onCreate runs the billing setup and the
 * purchase. After a purchase its callback refreshes the status, and billing activity results are
 * routed to it.
 */
package com.ralbeno.mpc.hd.proapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.util.AppUtils;

/**
 * The pro screen: whether pro is owned, and a button that buys it.
 */
public class InAppActivity extends AppCompatActivity {
    private ProApp proApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        proApp = new ProApp(this);
        showStatus();
        // The status is refreshed only here and in the purchase callback, so the button reflects
        // billing readiness as it was at those moments.
        findViewById(R.id.buy_pro).setOnClickListener(v -> proApp.requestPurchase(this::showStatus));
    }

    private void showStatus() {
        ((TextView) findViewById(R.id.pro_status)).setText(AppUtils.isPremium() ? R.string.pro_owned : R.string.pro_not_owned);
        findViewById(R.id.buy_pro).setEnabled(proApp.isReady() && !AppUtils.isPremium());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ProApp gets the result first, and only results it does not claim reach the default
        // handling.
        if (!proApp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
