// Stand-in for org.videolan.libvlc.LibVLC, the native VLC engine instance of libvlc-android (not loadable on the JVM).
package org.videolan.libvlc;

import android.content.Context;

/**
 * The engine instance: the players, media and browsers that take it need no native state here.
 */
public class LibVLC {
    public LibVLC(Context context) {
    }
}
