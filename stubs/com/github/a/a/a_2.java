// Stand-in for com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder (1.6.1), under the
// shortened names its callers use; no registry serves it. A small working replacement: a bottom
// sheet dialog listing the menu's visible items (icon and title) that calls back the listener with
// the chosen MenuItem.
package com.github.a.a;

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

@SuppressLint("RestrictedApi")
public class a_2 {
    private final Context context;
    private Menu menu;
    private int textColor = 0xDE000000;
    private int backgroundColor = 0xFFFFFFFF;
    private int iconTintColor;
    private com.github.a.a.a.f listener;

    public a_2(Context context) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    /** setMode: only the list mode (0) is drawn. */
    public a_2 a(int mode) {
        return this;
    }

    /** addItem */
    public a_2 a(int id, String title, Drawable icon) {
        menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon);
        return this;
    }

    /** setMenu */
    public a_2 a(Menu menu) {
        this.menu = menu;
        return this;
    }

    /** setItemTextColor */
    public a_2 b(int color) {
        textColor = color;
        return this;
    }

    /** setBackgroundColor */
    public a_2 c(int color) {
        backgroundColor = color;
        return this;
    }

    /** setIconTintColorResource */
    public a_2 d(int colorRes) {
        iconTintColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    /** setItemClickListener */
    public a_2 a(com.github.a.a.a.f listener) {
        this.listener = listener;
        return this;
    }

    /** createDialog */
    public Dialog a() {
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
                if (listener != null) listener.a(item);
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        return dialog;
    }
}
