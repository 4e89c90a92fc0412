// Stand-in for RxBinding 2's SeekBarProgressChangeEvent (obfuscated name com.d.a.c.h): a progress change.
package com.d.a.c;

public final class h extends f {
    private final int progress;
    private final boolean fromUser;

    h(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }

    /** progress */
    public int b() {
        return progress;
    }

    /** fromUser */
    public boolean c() {
        return fromUser;
    }
}
