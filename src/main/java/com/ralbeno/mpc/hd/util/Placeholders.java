/*
 * Empty nested classes plus ProHolder, which holds a single public ProApp reference set by its
 * constructor.
 */
package com.ralbeno.mpc.hd.util;

import com.ralbeno.mpc.hd.proapp.ProApp;

/**
 * 自定义类型
 */
public class Placeholders {
    public static class Signal {
    }

    public static class Notice {
    }

    public static class Token {
    }

    public static class Flag {
    }

    public static class Ping {
    }

    public static class Marker {
    }

    /**
     * Only this class carries data; the others declare no fields or methods.
     */
    public static class ProHolder {
        public ProApp pro;

        public ProHolder(ProApp pro) {
            this.pro = pro;
        }
    }
}
