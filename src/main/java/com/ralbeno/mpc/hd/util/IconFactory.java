package com.ralbeno.mpc.hd.util;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.mikepenz.c.a_2;

/**
 * Each method builds a new a_2 from the application context. They differ in color and in the
 * arguments to e() and g(). compactIcon skips e(), and badgeIcon also passes number to n() and
 * m().
 */
public class IconFactory {
    public static a_2 largeIcon(com.mikepenz.c.a.a icon) {
        return (new a_2(AppConfig.getContext())).a(icon).b(R.color.grey600).e(5).g(32);
    }

    public static a_2 smallIcon(com.mikepenz.c.a.a icon) {
        return (new a_2(AppConfig.getContext())).a(icon).b(R.color.grey600).e(1).g(24);
    }

    public static a_2 iconWithSize(com.mikepenz.c.a.a icon, int size) {
        return (new a_2(AppConfig.getContext())).a(icon).b(R.color.white).e(5).g(size);
    }

    public static a_2 iconWithColor(com.mikepenz.c.a.a icon, int color) {
        return (new a_2(AppConfig.getContext())).a(icon).b(color).e(5).g(32);
    }

    public static a_2 iconWithColorAndSize(com.mikepenz.c.a.a icon, int color, int size) {
        return (new a_2(AppConfig.getContext())).a(icon).b(color).e(5).g(size);
    }

    public static a_2 compactIcon(com.mikepenz.c.a.a icon) {
        return (new a_2(AppConfig.getContext())).a(icon).b(R.color.grey600).g(15);
    }

    public static a_2 whiteIcon(com.mikepenz.c.a.a icon) {
        return (new a_2(AppConfig.getContext())).a(icon).b(R.color.white).e(5).g(32);
    }

    public static a_2 badgeIcon(com.mikepenz.c.a.a icon, int number) {
        return new a_2(AppConfig.getContext()).a(icon).q(50).n(number).b(R.color.white).e(7).m(number).g(24);
    }
}
