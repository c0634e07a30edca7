/*
 * Checks the Pro gate. What the billing stub owns at launch decides whether drawer entry 2 may
 * open AudioListFragment, whether the IS_PREMIUM preference is written, and what InAppActivity
 * reports. The last test checks the seven-day lifetime of rewarded premium kept in shared
 * preferences. reset clears the stub and both cached premium flags around every test, so no result
 * carries over.
 */
package com.ralbeno.mpc.hd.drawer;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.audio.AudioListFragment;
import com.ralbeno.mpc.hd.proapp.InAppActivity;
import com.ralbeno.mpc.hd.proapp.ProApp;
import com.ralbeno.mpc.hd.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GateTest {

    @Before
    @After
    public void reset() {
        IInAppBillingService.Stub.reset();
        AppUtils.premiumCache = null;
        AppUtils.rewardedPremiumCache = null;
    }

    @Test
    public void gatedItemStaysClosedWhileNothingIsOwned() throws Exception {
        MainActivity activity = DrawerTest.start();
        // Billing is ready here, so the closed gate comes from owning nothing, not from billing
        // being unavailable.
        assertTrue(activity.proManager.isReady());
        DrawerTest.click(activity, 2);
        assertFalse(activity.getCurrentFragment() instanceof AudioListFragment);
        assertFalse(AppUtils.isPremium());
    }

    @Test
    public void ownedProOpensTheGatedItemAndIsStored() throws Exception {
        IInAppBillingService.Stub.own(ProApp.SKU_PRO);
        MainActivity activity = DrawerTest.start();
        assertTrue(AppConfig.getPreferences().getBoolean("IS_PREMIUM", false));
        DrawerTest.click(activity, 2);
        assertTrue(activity.getCurrentFragment() instanceof AudioListFragment);
    }

    @Test
    public void inAppActivityShowsWhetherProIsOwned() {
        InAppActivity screen = Robolectric.buildActivity(InAppActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.pro_status);
        assertEquals(screen.getString(R.string.pro_not_owned), status.getText().toString());
        // Tapping buy while the stub owns nothing changes nothing: both the status text and the
        // stored flag stay as they were.
        screen.findViewById(R.id.buy_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.pro_not_owned), status.getText().toString());
        assertFalse(AppConfig.getPreferences().getBoolean("IS_PREMIUM", false));

        IInAppBillingService.Stub.own(ProApp.SKU_PRO);
        // A new screen is set up after own(), and its status shows pro_owned.
        screen = Robolectric.buildActivity(InAppActivity.class).setup().get();
        status = screen.findViewById(R.id.pro_status);
        assertEquals(screen.getString(R.string.pro_owned), status.getText().toString());
    }

    @Test
    public void rewardedPremiumExpiresAfterSevenDays() {
        // A day is 86,400,000 ms. commit() writes synchronously, so each check below sees the new
        // timestamp.
        long day = 24 * 60 * 60 * 1000L;
        PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance()).edit()
                .putBoolean("IS_REWARDED_PREMIUM", true)
                .putLong("SET_DATA_FOR_REWARDED", System.currentTimeMillis() - 6 * day).commit();
        // A timestamp six days old is still valid. At seven days the check reports expiry and
        // writes IS_REWARDED_PREMIUM as false, which the read with a default of true proves.
        assertFalse(AppUtils.checkRewardedPremiumExpired());
        assertTrue(AppUtils.isRewardedPremium());

        PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance()).edit()
                .putLong("SET_DATA_FOR_REWARDED", System.currentTimeMillis() - 7 * day).commit();
        assertTrue(AppUtils.checkRewardedPremiumExpired());
        assertFalse(AppConfig.getPreferences().getBoolean("IS_REWARDED_PREMIUM", true));
    }
}
