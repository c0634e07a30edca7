/*
 * Builds and drives the app's navigation drawer for MainActivity and swaps the main content
 * fragments. setup builds the header and item list once, then either embeds the drawer in
 * menu_container on wide screens or attaches it as a sliding drawer. Item clicks pass through
 * isNavigable. Navigable items are routed through the activity's proManager purchase request when
 * it is ready, and directly to onDrawerItemClick otherwise. Each screen change builds a
 * transaction, parks it in activity.pendingTransaction and commits it through
 * commitFragmentTransaction, which clears that shared field after committing.
 */
package com.ralbeno.mpc.hd.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.about.AboutFragment;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.PreferencesActivity;
import com.ralbeno.mpc.hd.gui.SettingsFragment;
import com.ralbeno.mpc.hd.gui.audio.AudioListFragment;
import com.ralbeno.mpc.hd.gui.audio.PlaylistBrowserFragment;
import com.ralbeno.mpc.hd.gui.video.VideoListFragment;
import com.ralbeno.mpc.hd.proapp.InAppActivity;
import com.ralbeno.mpc.hd.proapp.ProAppLauncher;
import com.ralbeno.mpc.hd.proapp.listener.OnProPurchasedListener;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DrawerController {

    private MainActivity activity;
    public Drawer drawer;
    public static int selectedItem;

    public DrawerController(MainActivity activity) {
        this.activity = activity;
    }

   /**
    * Leaves activity null, so setup, the show methods and the click handlers need the MainActivity
    * constructor.
    */
   public DrawerController(){}

    //create and setup drawer
    public void setup(Bundle savedInstanceState, Toolbar toolbar) {
        //if drawer is already setup then just return
        if (drawer != null) return;

        //create the drawer
        View headerView = activity.getLayoutInflater().inflate(R.layout.header_layout, null);
        //header background color filter
        try {
            // Every header step sits in one try block; if a view is missing or of another type,
            // the header stays partly decorated and the drawer is still built below.
            ImageView bgImage = (ImageView) headerView.findViewById(R.id.bg_image);
            bgImage.setColorFilter(computeHeaderColor(), PorterDuff.Mode.MULTIPLY);
           ImageView getProView = (ImageView) headerView.findViewById(R.id.get_pro);


            //hide the bottom area of the header
            LinearLayout bottomArea = (LinearLayout) headerView.findViewById(R.id.bottom_header);
            // The get_pro image is not inside bottom_header in any code shown here, so hiding that
            // area does not stop its click listener from being set.
            bottomArea.setVisibility(View.GONE);
            getProView
             .setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_cancel, R.color.deep_orange_500));

            getProView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the drawer first, so the toast or the pro screen is not covered by
                    // it.
                    drawer.closeDrawer();
                    if (!AppUtils.isNetworkAvailable())
                        Toast.makeText(activity, ResourceHelper.getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    else {
                        ProAppLauncher.launch(activity);
                    }
                }
            });
        } catch (Throwable ignored) {
        }



        // Each item's identifier is the key that isNavigable and onDrawerItemClick switch on, so
        // changing an id here means changing both switches.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withHeader(headerView)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName(R.string.video)
                                .withIdentifier(1L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_youtube_play, R.color.grey800)),
                        new PrimaryDrawerItem()
                               .withName(R.string.audio)
                               .withIdentifier(2L)
                               .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_music, R.color.grey800)),
                        new PrimaryDrawerItem()
                                .withName(R.string.playlists)
                                .withIdentifier(9L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_music_note, R.color.grey800)),
                        new PrimaryDrawerItem()
                                .withName(R.string.history)
                                .withIdentifier(4L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_history, R.color.grey800)),
                        new PrimaryDrawerItem()
                                .withName(R.string.contact_us)
                                .withIdentifier(13L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_email_open, R.color.grey800)),

                        new PrimaryDrawerItem()
                                .withName(R.string.about)
                                .withIdentifier(10L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_account, R.color.grey800)),

                        new PrimaryDrawerItem()
                                .withName(R.string.erd_rate_now)
                                .withIdentifier(14L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_thumb_up, R.color.grey800))

                ).addStickyDrawerItems(
            new SecondaryDrawerItem()
                                .withName(R.string.get_pro)
                                .withIdentifier(11L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_crown, R.color.grey800)),
                        new SecondaryDrawerItem()
                                .withName(R.string.preferences)
                                .withIdentifier(8L)
                                .withIcon(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_settings, R.color.grey800))

                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, final IDrawerItem drawerItem) {
                        // Only navigable items are sent through the purchase request, and only
                        // while proManager exists and reports ready. The screen opens in
                        // onProPurchased, so if that callback never fires the item does nothing;
                        // otherwise it opens at once.
                        if (isNavigable(drawerItem) && ((MainActivity) activity).proManager != null
                                && ((MainActivity) activity).proManager.isReady()) {
                            ((MainActivity) activity).proManager.requestPurchase(new OnProPurchasedListener() {
                                @Override
                                public void onProPurchased() {
                                    onDrawerItemClick(drawerItem);
                                }
                            });
                        } else {
                            onDrawerItemClick(drawerItem);
                        }
                        // False leaves the click unconsumed, so the library's default handling
                        // still runs after this listener.
                        return false;
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        // Returning true marks the toolbar navigation click as handled, so the
                        // drawer does not also react to it.
                        activity.openMainMenu();
                        return true;
                    }
                })
                .withSavedInstance(savedInstanceState)
        ;
        //compute the drawer width for tablets and set it
        float screenWidth = AppUtils.getDisplayWidthDp(activity);
        // Over 750 dp the drawer is built as a plain view and added permanently to menu_container.
        // Narrower screens hide that container and get a drawer that slides over the content.
        if (screenWidth > 750) {
            drawer = drawerBuilder.buildView();
            View drawerLayout = activity.findViewById(R.id.menu_container);
            drawerLayout.setVisibility(View.VISIBLE);
            ((ViewGroup) drawerLayout).addView(drawer.getSlider());
        } else {
            activity.findViewById(R.id.menu_container).setVisibility(View.GONE);
            drawer = drawerBuilder.build();
        }
        //setup action bar appearance
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Turns on the drawer indicator on the toolbar whenever the drawer exposes a toggle.
        if (drawer.getActionBarDrawerToggle() != null)
            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    public boolean isNavigable(IDrawerItem drawerItem) {
        // Ids are long in the library; the cast keeps them usable in an int switch, which holds
        // for every id built in setup.
        int identifier = (int) drawerItem.getIdentifier();
        switch (identifier) {

            // Preferences, Get Pro (11) and rate (14) open outside the content area and skip the
            // purchase gate; every other id, e.g. video (1), falls to the default and returns
            // true.
            case 8:
                /*
                go to preferences
                */
                return false;
            case 11:
                //go pro
                return false;
            default:
                return identifier != 14;
        }

    }

    /**
     * Opens the screen for an item id; ids with no case do nothing. 4 and 6 both open the
     * HistoryFragment of this package, via showHomeFragment and showHistoryFragment.
     */
    public void onDrawerItemClick(IDrawerItem drawerItem) {

        // setup builds no item with id 3, 5 or 6, so those cases run only when a caller passes
        // such an item.
        switch ((int) drawerItem.getIdentifier()) {
            case 1:
                /*
                  Video browser
                 */
                showVideoFragment();
                break;
            case 2:
                /*
                Audio browser
                 */
                showAudioFragment();
                break;
            // Opens VideoListFragment with a named back-stack entry and no check on the current
            // fragment, unlike case 1.
            case 3:
                /*
                Open My library
                 */
                showLibraryFragment();
                break;

            case 4:

                /*
                Open History
                 */
                showHomeFragment();
                break;

            case 5:
                /*
                Open settings
                 */
                showSettingsFragment();
                break;
            case 6:
                showHistoryFragment();
                break;
            case 9:
                /*
          Open playlists fragment
                */
                showPlaylistFragment();
                break;
            case 8:
                /*
                Open preferences
                 */
                    Intent preferenceIntent = new Intent(activity, PreferencesActivity.class);
                    // Request code 1 tags the result that comes back to the activity when
                    // preferences close.
                    activity.startActivityForResult(preferenceIntent, 1);

                    break;

            case 10:
                /*
                About
                 */
                showAboutFragment();
                break;
            case 11:

                /*
                Show in-app purchase
                 */
                Intent proIntent = new Intent(activity, InAppActivity.class);
                // Plain startActivity, since nothing comes back from the purchase screen.
                activity.startActivity(proIntent);
                break;

            case 13:
                 /*
               Send feedback
                */
                sendFeedbackEmail(activity);
                break;

            case 14:
                // Id 14 is excluded by isNavigable, so rating always opens directly.
                openPlayStoreListing(activity);
                break;
        }
    }

    /**
     * Brightens the header tint by multiplying the HSV value channel by 4. The result is pinned to
     * 1 when it goes past the range, so a value of 0.3 becomes 1.2 and ends at full brightness;
     * any value of 0.25 or more does the same. If resolving or converting fails, it falls back to
     * the unmodified color.
     */
    private int computeHeaderColor() {
        try {
            int color = ResourceHelper.getColor(R.color.light_blue_700);
            //just enhance the color a bit for more liveliness
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 4.0f;
            return Color.HSVToColor(hsv);
        } catch (Throwable ignored) {
            return ResourceHelper.getColor(R.color.light_blue_700);
        }
    }

    //history fragment
    public void showHomeFragment() {
        // Like every show method, it stores the transaction in activity.pendingTransaction rather
        // than committing it locally, and commitFragmentTransaction commits it.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new HistoryFragment());
        fragmentTransaction.addToBackStack(HistoryFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void showLibraryFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new VideoListFragment());
        fragmentTransaction.addToBackStack(VideoListFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    //fragment settings
    public void showSettingsFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new SettingsFragment());
        fragmentTransaction.addToBackStack(SettingsFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void showHistoryFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new HistoryFragment());
        fragmentTransaction.addToBackStack(HistoryFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void showAudioFragment() {
        Fragment currentFragment = activity.getCurrentFragment();
        // Skips the transaction when audio is already showing, so repeated clicks do not stack
        // duplicate back-stack entries.
        if (currentFragment != null && currentFragment instanceof AudioListFragment) return;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new AudioListFragment());
        fragmentTransaction.addToBackStack(AudioListFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void showPlaylistFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new PlaylistBrowserFragment());
        fragmentTransaction.addToBackStack(PlaylistBrowserFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    //ABOUT fragment
    public void showAboutFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new AboutFragment());
        fragmentTransaction.addToBackStack(AboutFragment.class.getName());
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void showVideoFragment() {
        Fragment currentFragment = activity.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof VideoListFragment) return;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, new VideoListFragment());
        // A null back-stack name, unlike the other show methods, which name the entry after the
        // fragment class.
        fragmentTransaction.addToBackStack(null);
        activity.pendingTransaction = fragmentTransaction;
        commitFragmentTransaction();
    }

    public void commitFragmentTransaction() {
        // Commits at most once and then clears the field, because committing the same transaction
        // twice throws IllegalStateException.
        if (activity.pendingTransaction != null) {
            activity.pendingTransaction.commit();
            activity.pendingTransaction = null;
        }
    }

    public void setDrawerSelection(int selection, boolean fireOnSelect) {
        // No-op before setup has built the drawer. fireOnSelect decides whether the item's click
        // listener runs as if the user tapped it.
        if (drawer == null) return;
        drawer.setSelection((long) selection, fireOnSelect);
    }


    public static void openPlayStoreListing(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // NEW_TASK lets a non-Activity context start the store view.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure, such as no app to handle the link, is only logged; the user sees nothing.
            Crashlytics.logException(e);
        }
    }


    public static void sendFeedbackEmail(Context context) {
        try {
            // SENDTO with a mailto URI limits the chooser to email apps.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@mail.example", null));

            String chooserTitle = ResourceHelper.getString(R.string.suggestion_feedback);

            // Adds the current date and time in the default locale format to the subject.
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceHelper.getString(R.string.suggestion_feedback) + " (" + DrawerController.currentDateTimeText() + ")");

            String debugText = "";
            // The body starts with one line each for SDK level, release, manufacturer, model and
            // language, separated by the platform line separator.
            debugText += "SDK: " + Build.VERSION.SDK_INT + System.getProperty("line.separator");
            debugText += "RELEASE: " + Build.VERSION.RELEASE + System.getProperty("line.separator");
            debugText += "MANUFACTURER: " + Build.MANUFACTURER + System.getProperty("line.separator");
            debugText += "MODEL: " + Build.MODEL + System.getProperty("line.separator");
            debugText += "LOCALE: " + Locale.getDefault().getLanguage() + System.getProperty("line.separator");

            // A failed version lookup is logged and the mail still goes out without the version
            // line.
            try {
                PackageInfo pInfo = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                debugText += "APP VERSION: " + pInfo.versionCode + System.getProperty("line.separator");
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            // Uses a literal \n here, unlike the lines above, to leave blank space for the user's
            // own text below.
            debugText += "------------------------\n\n";

            mailIntent.putExtra(Intent.EXTRA_TEXT, debugText);

            context.startActivity(Intent.createChooser(mailIntent, chooserTitle));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            // Any failure in building or starting the chooser is logged and shown as a toast
            // saying no email app was found.
            Toast.makeText(context, R.string.not_found_email_app,
                    Toast.LENGTH_LONG).show();
        }
    }

    public static String currentDateTimeText() {

        return (DateFormat.getDateTimeInstance())
                .format(new Date());
    }


}
