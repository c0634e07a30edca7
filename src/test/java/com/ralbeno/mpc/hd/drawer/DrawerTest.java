/*
 * Drives the main screen's navigation drawer end to end. The app is launched through StartAppTest,
 * drawer entries are clicked by their numeric identifier through click, and each test checks the
 * fragment shown, the activity started or the intent built. Billing ownership is set on the
 * IInAppBillingService stub before launch when a test needs it. reset runs both before and after
 * every test, so owned items and the cached premium flag cannot carry into the next test.
 */
package com.ralbeno.mpc.hd.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.about.AboutFragment;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.PreferencesActivity;
import com.ralbeno.mpc.hd.gui.SettingsFragment;
import com.ralbeno.mpc.hd.proapp.InAppActivity;
import com.ralbeno.mpc.hd.proapp.ProApp;
import com.ralbeno.mpc.hd.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    @After
    public void reset() {
        IInAppBillingService.Stub.reset();
        AppUtils.premiumCache = null;
    }

    static MainActivity start() throws Exception {
        return (MainActivity) StartAppTest.launch();
    }

    /** Clicks the drawer item with this id, as a tap on its row would. */
    static void click(MainActivity activity, long id) {
        Drawer drawer = activity.drawerController.drawer;
        // Items found by getDrawerItem are fired through the drawer's click listener with a null
        // view and position 0, so that listener must work from the item alone. Ids missing from
        // that lookup are searched for in the sticky footer, whose child views carry their drawer
        // item as a tag.
        IDrawerItem item = drawer.getDrawerItem(id);
        if (item != null) {
            drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item);
        } else {
            ViewGroup footer = (ViewGroup) drawer.getStickyFooter();
            for (int i = 0; i < footer.getChildCount(); i++) {
                Object tag = footer.getChildAt(i).getTag();
                // Each footer child whose tag matches the id is clicked. When none matches,
                // nothing happens and the caller's asserts fail.
                if (tag instanceof IDrawerItem && ((IDrawerItem) tag).getIdentifier() == id)
                    footer.getChildAt(i).performClick();
            }
        }
        // Idling lets work posted by the click finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsItemsAndAboutShowsNameAndVersion() throws Exception {
        IInAppBillingService.Stub.own(ProApp.SKU_PRO);
        MainActivity activity = start();
        // Opens the slider without animation, so its rows can be read after a single idle.
        activity.drawerController.drawer.getDrawerLayout().openDrawer(activity.drawerController.drawer.getSlider(), false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = StartAppTest.texts(activity.drawerController.drawer.getSlider());
        for (int name : new int[]{R.string.video, R.string.audio, R.string.playlists, R.string.history,
                R.string.contact_us, R.string.about, R.string.erd_rate_now, R.string.get_pro, R.string.preferences})
            assertTrue(texts.toString(), texts.contains(activity.getString(name)));

        // Identifier 10 is the About entry, and the screen it opens must show the app name and the
        // version text.
        click(activity, 10);
        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        texts = StartAppTest.texts(activity.getCurrentFragment().getView());
        assertTrue(texts.toString(), texts.contains("MPC HD") && texts.contains("Version 1.0"));
    }

    @Test
    public void getProAndPreferencesOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        // Nothing is owned in this test, yet Get Pro (11) starts InAppActivity and Preferences (8)
        // starts PreferencesActivity for a result with request code 1.
        click(activity, 11);
        assertEquals(InAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, 8);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // The preferences screen is built from the exact intent the drawer sent. Its
        // SettingsFragment sits in android.R.id.content, and each listed key must be a registered
        // preference.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) preferences.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{"enable_black_theme", "video_extension", "audio_title_alignment",
                "enable_volume_gesture", "LISTTOGRID"})
            assertNotNull(key, settings.findPreference(key));
    }

    @Test
    public void rateAndContactUsBuildTheirIntents() throws Exception {
        IInAppBillingService.Stub.own(ProApp.SKU_PRO);
        MainActivity activity = start();
        // Identifier 14 opens the store page for the app's package with ACTION_VIEW.
        click(activity, 14);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralbeno.mpc.hd", rate.getDataString());

        // Identifier 13 starts a chooser. The mail intent itself is its EXTRA_INTENT: a SENDTO
        // with the feedback subject prefix and a body that holds an SDK line.
        click(activity, 13);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.suggestion_feedback)));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SDK: "));
    }

    @Test
    public void headerGetProNeedsANetwork() throws Exception {
        MainActivity activity = start();
        View getPro = activity.drawerController.drawer.getHeader().findViewById(R.id.get_pro);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the header's Get Pro button only shows the no_network toast and
        // starts nothing. Once a connected Wi-Fi network is set, the same click starts
        // InAppActivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        getPro.performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        getPro.performClick();
        assertEquals(InAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
