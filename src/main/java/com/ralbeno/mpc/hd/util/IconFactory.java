/*
 * Static helpers wrap the Iconics builder chain with fixed color, padding and size presets, so
 * callers pass only an icon and, in some methods, a color resource or size.
 */
package com.ralbeno.mpc.hd.util;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * Each method builds a new IconicsDrawable from the application context. They differ in color and in the
 * arguments to paddingDp() and sizeDp(). compactIcon skips paddingDp(), and badgeIcon also passes
 * number to backgroundColorRes() and contourColorRes().
 */
public class IconFactory {
    /**
     * 32dp grey icon with 5dp padding; SpeedOptionsDialog uses it for its speedometer icon.
     */
    public static IconicsDrawable largeIcon(IIcon icon) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(R.color.grey600).paddingDp(5).sizeDp(32);
    }

    /**
     * 24dp grey icon with only 1dp padding; HistoryAdapter uses it for the Delete entry in its
     * bottom sheet.
     */
    public static IconicsDrawable smallIcon(IIcon icon) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(R.color.grey600).paddingDp(1).sizeDp(24);
    }

    /**
     * The size is in dp and the color is always white.
     */
    public static IconicsDrawable iconWithSize(IIcon icon, int size) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(R.color.white).paddingDp(5).sizeDp(size);
    }

    /**
     * The color argument goes to colorRes, so it must be a color resource id, not a color value.
     */
    public static IconicsDrawable iconWithColor(IIcon icon, int color) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(color).paddingDp(5).sizeDp(32);
    }

    public static IconicsDrawable iconWithColorAndSize(IIcon icon, int color, int size) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(color).paddingDp(5).sizeDp(size);
    }

    public static IconicsDrawable compactIcon(IIcon icon) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(R.color.grey600).sizeDp(15);
    }

    public static IconicsDrawable whiteIcon(IIcon icon) {
        return (new IconicsDrawable(AppConfig.getContext())).icon(icon).colorRes(R.color.white).paddingDp(5).sizeDp(32);
    }

    public static IconicsDrawable badgeIcon(IIcon icon, int colorRes) {
        // The given colorRes fills the background and the contour, while the glyph itself is drawn
        // white on a 24dp badge with 7dp padding.
        return new IconicsDrawable(AppConfig.getContext()).icon(icon).roundedCornersDp(50).backgroundColorRes(colorRes).colorRes(R.color.white).paddingDp(7).contourColorRes(colorRes).sizeDp(24);
    }
}
