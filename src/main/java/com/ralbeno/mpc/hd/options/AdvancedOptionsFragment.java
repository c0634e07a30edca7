/*
 * Shows a frameless dialog holding a one-column list of playback options and acts on the one the
 * user clicks. onCreateView fills an OptionsAdapter whose items depend on the mode argument: speed
 * and sleep first, then audio and popup for mode 0, or a save-playlist entry otherwise. Each
 * item's id becomes its view id, so onClick and bindView switch on the same numbers. The sleep
 * entry opens a TimePickerFragment or cancels the alarm, and setSleepTimer keeps
 * AppConfig.sleepTime in step with the scheduled broadcast. A static DialogHandler, shared by
 * every instance, hooks the picker's dismissal after the picker is shown.
 */
package com.ralbeno.mpc.hd.options;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.dialogs.SavePlaylistDialog;
import com.ralbeno.mpc.hd.gui.dialogs.TimePickerFragment;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.util.UiConstants;
import com.ralbeno.mpc.hd.view.AutoFitRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

public class AdvancedOptionsFragment extends DialogFragment implements OnKeyListener, OnClickListener, OnFocusChangeListener {
    /**
     * Static, so delayed messages posted just before showTimePicker dismisses this fragment are
     * still handled.
     */
    private static final Handler handler;
    /**
     * Set in onCreate to the most recently created fragment.
     */
    private static AdvancedOptionsFragment instance = null;
    AutoFitRecyclerView recyclerView;
    private OptionsAdapter adapter;
    private TextView audioView;
    private OnDismissListener dismissListener;
    /**
     * Stays -1 until onCreate reads the "mode" argument; 0 selects the video-player items, and any
     * other value selects the save-playlist item.
     */
    private int mode = -1;
    private TextView popupView;
    private TextView sleepView;

    /**
     * Gives every item a span of one whatever its view type, matching the single column set in
     * onCreateView.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        public int getSpanSize(int position) {
            if (AdvancedOptionsFragment.this.adapter.getItemViewType(position) != 5) {
                return 1;
            }
            return 1;
        }
    };
    private TextView speedView ;
    /**
     * Unfocused text colour, read from the theme in onCreateView and applied by onFocusChange.
     */
    private int textColor;

    static class DialogHandler extends Handler {
        /**
         * True while message 3 may still be resent once.
         */
        public boolean retrying = true;

        DialogHandler() {
        }

        // 3 hooks the picker's dialog dismissal (retried once while it is not shown yet), 4 re-arms that retry
        public void handleMessage(Message msg) {
            DialogFragment frag;
            switch (msg.what) {
                case 0:
                    return;
                case 1:
                case 2:
                    return;
                case 3:
                    frag = (DialogFragment) msg.obj;
                    if (frag.getShowsDialog()) {
                        // The picker's dialog exists, so its dismissal can be observed now.
                        frag.getDialog().setOnDismissListener(new DismissCallback());
                        return;
                    } else if (this.retrying) {
                        this.retrying = false;
                        // Resends the same message after 300 ms; because the flag is now cleared,
                        // a second miss gives up. For example, a message posted at 100 ms is
                        // retried at 400 ms.
                        sendMessageDelayed(msg, 300);
                        return;
                    } else {
                        return;
                    }
                case 4:
                    this.retrying = true;
                    return;
                default:
                    return;
            }
        }

        class DismissCallback implements OnDismissListener {
            DismissCallback() {
            }

            public void onDismiss(DialogInterface dialog) {
                // Reports the picker's dismissal to the shared handler as message 2.
                AdvancedOptionsFragment.handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * One list entry; id doubles as view type and view id, and iconAttr holds a theme attribute
     * reference.
     */
    private static class OptionItem {
        int iconAttr;
        int id;
        String title;

        OptionItem(int id, int iconAttr, String title) {
            this.id = id;
            this.iconAttr = iconAttr;
            this.title = title;
        }
    }

    private class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
        private final ArrayList<OptionItem> items;
        /**
         * Adapter position whose view requests focus when bound; it stays 0 here, so the first
         * item starts focused.
         */
        private int focusPosition = 0;

        class OptionViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener {
            public OptionViewHolder(View itemView) {
                super(itemView);
                itemView.setOnLongClickListener(this);
            }

            /**
             * Shows the item's title near the top of the screen and returns true, so the long
             * press is consumed rather than also counted as a click.
             */
            public boolean onLongClick(View v) {
                String text = OptionsAdapter.this.items.get(getLayoutPosition()).title;
                Toast toast = Toast.makeText(AppConfig.getAppContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return true;
            }
        }

        OptionsAdapter() {
            this.items = new ArrayList();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AdvancedOptionsFragment.this.getContext());
            if (!pref.getBoolean("enable_volume_gesture", false) && !pref.getBoolean("enable_volume_gesture", false)) {
                this.focusPosition = 0;
            }
        }

        public void clear() {
            this.items.clear();
        }

        /**
         * The item id serves as the view type, so the span lookup sees ids 0, 1, 6, 8 or 9.
         */
        public int getItemViewType(int position) {
            return this.items.get(position).id;
        }

        void addItem(OptionItem item) {
            this.items.add(item);
            // Notifies only the appended position; in onCreateView all items are added before the
            // adapter is attached.
            notifyItemInserted(this.items.size() - 1);
        }

        public int getItemCount() {
            return this.items.size();
        }

        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adv_option_item, parent, false);
            // Clicks and focus changes of every row go to the fragment, which tells rows apart by
            // the id set in onBindViewHolder.
            view.setOnClickListener(AdvancedOptionsFragment.this);
            view.setOnFocusChangeListener(AdvancedOptionsFragment.this);
            return new OptionViewHolder(view);
        }

        public void onBindViewHolder(OptionViewHolder holder, int position) {
            OptionItem option = this.items.get(position);
            TextView v = (TextView) holder.itemView;
            if (this.focusPosition == position) {
                v.requestFocus();
            }
            // onClick switches on this id, so it must equal the OptionItem id.
            v.setId(option.id);
            v.setText(option.title);
            bindView(option.id, v);
        }

        /**
         * Keeps a reference to the rows for ids 0, 1, 6 and 9 so the label updaters can change
         * them later; the id 8 row keeps only its title.
         */
        private void bindView(int id, TextView v) {
            switch (id) {
                case 0:
                    AdvancedOptionsFragment.this.audioView = v;
                    AdvancedOptionsFragment.this.updateAudioLabel();
                    return;
                case 1:
                    AdvancedOptionsFragment.this.sleepView = v;
                    AdvancedOptionsFragment.this.updateSleepLabel();
                    return;
                case 6:
                    AdvancedOptionsFragment.this.speedView = v;
                    AdvancedOptionsFragment.this.updateSpeedLabel();
                    return;
                case 9:
                    AdvancedOptionsFragment.this.popupView = v;
                    AdvancedOptionsFragment.this.updatePopupLabel();
                    return;
                default:
                    return;
            }
        }
    }

    static {
        handler = new DialogHandler();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Drops a sleep time that has already passed, so the sleep row shows the unset label and a
        // click starts a new timer instead of cancelling one.
        if ((AppConfig.sleepTime != null && AppConfig.sleepTime.before(Calendar.getInstance()))) {
            AppConfig.sleepTime = null;
        }
        // Without a mode argument the fragment behaves as in mode 0.
        if (getArguments() == null || !getArguments().containsKey("mode")) {
            this.mode = 0;
        } else {
            this.mode = getArguments().getInt("mode");
        }
        setStyle(STYLE_NO_FRAME, 0);
    }

    public void onPause() {
        super.onPause();
        // Dismisses itself when paused, so the options dialog does not come back on resume.
        dismiss();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        this.recyclerView = (AutoFitRecyclerView) inflater.inflate(R.layout.fragment_advanced_option, container, false);
        // One column of fixed option width; the dialog window is sized to match in resizeDialog.
        this.recyclerView.setNumColumns(1);
        this.recyclerView.setSpanSizeLookup(this.spanSizeLookup);
        this.recyclerView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.option_width));
        this.adapter = new OptionsAdapter();
        // Starts from an empty list; the order of the addItem calls is the order shown.
        this.adapter.clear();
        this.adapter.addItem(new OptionItem(6, R.attr.ic_speed_normal_style, getString(R.string.playback_speed)));
        this.adapter.addItem(new OptionItem(1, R.attr.ic_sleep_normal_style, getString(R.string.sleep_title)));
        if (this.mode == 0) {
            this.adapter.addItem(new OptionItem(0, R.attr.ic_playasaudio_on, getString(R.string.play_as_audio)));
            this.adapter.addItem(new OptionItem(9, R.attr.ic_popup_dim, getString(R.string.popup_playback_title)));
        } else {
            this.adapter.addItem(new OptionItem(8, R.attr.ic_save, getString(R.string.playlist_save)));
        }
        // Runs before setAdapter and relies on the item count just added.
        resizeDialog(0);
        this.recyclerView.setAdapter(this.adapter);
        // Falls back to light grey when the theme defines no secondary text colour.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(R.style.Theme_VLC_List, new int[]{android.R.attr.textColorSecondary});
        this.textColor = array.getColor(0, Color.LTGRAY);
        array.recycle();
        return this.recyclerView;
    }

    /**
     * Sizes the window to one option width plus horizontal padding, and to one option height per
     * item plus vertical padding; the toolbarSize terms cancel. For example, four items with
     * toolbarSize 0 give 0 + (4 - 0 + 1) - 1 = 4 rows. It returns early when there is no dialog.
     */
    private void resizeDialog(int toolbarSize) {
        Dialog dlg = getDialog();
        if (dlg == null) {
            return;
        }
        dlg.getWindow().setLayout((getResources().getDimensionPixelSize(R.dimen.option_width) * 1) + (this.recyclerView.getPaddingLeft() + this.recyclerView.getPaddingRight()), (getResources().getDimensionPixelSize(R.dimen.option_height) * ((toolbarSize + ((this.adapter.getItemCount() - toolbarSize) + 1)) + (-1))) + (this.recyclerView.getPaddingBottom() + this.recyclerView.getPaddingTop()));
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists, when getDialog is known to be set.
        getDialog().setOnKeyListener(this);
    }

    /**
     * Returns false so every key keeps its default handling, including back, which cancels the
     * dialog.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only the speed option is handled here: it opens SpeedOptionsDialog on the activity's
     * fragment manager and then closes this dialog.
     */
    private void onOptionSelected(int option) {
        switch (option) {
            case 6:
                new SpeedOptionsDialog().show(getActivity().getSupportFragmentManager(), "playback_speed");
                dismiss();
                return;
            default:
                return;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Present only in mode 0, where this cast requires the host activity to be a
            // VideoPlayerActivity.
            case 0:
                ((VideoPlayerActivity) getActivity()).switchToAudioMode(true);
                return;
            case 1:
                // With no timer set, a click picks a time; with a timer set, a click cancels it
                // and the label returns to the plain title.
                if (AppConfig.sleepTime == null) {
                    showTimePicker(0);
                    return;
                } else {
                    setSleepTimer(AppConfig.getAppContext(), null);
                    updateSleepLabel();
                    return;
                }

            case 6:
                onOptionSelected(6);
                return;
            case 8:
                // Saves the audio queue as a playlist, as the audio player's save button does.
                SavePlaylistDialog saveDialog = new SavePlaylistDialog();
                Bundle args = new Bundle();
                // Copies the audio queue into a new ArrayList so it can be stored in the bundle.
                args.putParcelableArrayList("PLAYLIST_TRACKS", new ArrayList<>(AudioServiceController.getInstance().getMedias()));
                saveDialog.setArguments(args);
                saveDialog.show(getActivity().getSupportFragmentManager(), "fragment_save_playlist");
                dismiss();
                return;
            case 9:
                ((VideoPlayerActivity) getActivity()).switchToPopupMode();
                return;
            default:
                return;
        }
    }

    /**
     * Schedules the sleep broadcast at time, or cancels it when time is null, and records time in
     * AppConfig.sleepTime either way, where updateSleepLabel and onCreate read it.
     */
    public static void setSleepTimer(Context context, Calendar time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and action always yield a matching PendingIntent, so cancel finds
        // the one set earlier; the package lets the broadcast reach the manifest's receiver.
        PendingIntent pi = PendingIntent.getBroadcast(AppConfig.getAppContext(), 0, new Intent("com.ralbeno.mpc.hd.SleepIntent").setPackage(AppConfig.getAppContext().getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (time != null) {
            // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
        } else {
            am.cancel(pi);
        }
        AppConfig.sleepTime = time;
    }

    private void showTimePicker(int actionId) {
        // Passes actionId to the picker under "action"; the sleep row passes 0.
        DialogFragment picker = new TimePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("action", actionId);
        picker.setArguments(arguments);
        picker.show(getActivity().getSupportFragmentManager(), "timePicker");
        // Re-arms the retry before message 3 is queued. Message 3 waits 100 ms so the picker's
        // dialog has had time to appear, and this fragment is dismissed right after.
        handler.sendEmptyMessage(4);
        handler.sendMessageDelayed(handler.obtainMessage(3, picker), 100);
        dismiss();
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Uses the view's current focus state: a focused row turns light blue, and the others take
        // the theme colour.
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(v.hasFocus() ? UiConstants.lightBlueColor : this.textColor);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Forwards dismissal to the listener given through setOnDismissListener, if there is one.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    private void updateSleepLabel() {
        // No timer is set, so the row shows its plain title.
        if (AppConfig.sleepTime == null) {
            this.sleepView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_alarm, 0, 0, 0);
            this.sleepView.setText(getString(R.string.sleep_title));
            return;
        }

        this.sleepView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_alarm, 0, 0, 0);
        // Formats the alarm time with the device's 12- or 24-hour setting.
        this.sleepView.setText(DateFormat.getTimeFormat(getContext()).format(AppConfig.sleepTime.getTime()));
    }

    private void updatePopupLabel() {
        this.popupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_popup_video, 0, 0, 0);
    }

    private void updateAudioLabel() {
        this.audioView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music, 0, 0, 0);
    }

    /**
     * Public, unlike the other label updaters; speedView is set only in bindView, so the speed row
     * must have been bound first.
     */
    public void updateSpeedLabel() {
        this.speedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lb_ic_playback_loop, 0, 0, 0);
    }
}
