// Stand-in for BottomSheetBuilder 1.6.1 (com.github.rubensousa:bottomsheetbuilder), which no registry
// serves; only the members its callers use. A small working replacement: a bottom sheet dialog
// listing the menu's visible items (icon and title) that calls back the listener with the chosen item.
package com.github.rubensousa.bottomsheetbuilder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

@SuppressLint("RestrictedApi")
public class BottomSheetBuilder {
    public static final int MODE_LIST = 0;

    private final Context context;
    private Menu menu;
    private int textColor = 0xDE000000;
    private int backgroundColor = 0xFFFFFFFF;
    private int iconTintColor;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    /** Only the list mode is drawn. */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, Drawable icon) {
        menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon);
        return this;
    }

    public BottomSheetBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        textColor = color;
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setIconTintColorResource(int colorRes) {
        iconTintColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog createDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(backgroundColor);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(textColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            Drawable icon = item.getIcon();
            if (icon != null) {
                if (iconTintColor != 0) {
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, iconTintColor);
                }
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                row.setCompoundDrawables(icon, null, null, null);
            }
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onBottomSheetItemClick(item);
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        return dialog;
    }
}
