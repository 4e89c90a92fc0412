// Stand-in for RxBinding 2's SeekBarStartChangeEvent (obfuscated name com.d.a.c.i): a touch on the seek bar started.
package com.d.a.c;

public final class i extends f {
    i() {
    }
}
