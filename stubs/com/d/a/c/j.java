// Stand-in for RxBinding 2's SeekBarStopChangeEvent (obfuscated name com.d.a.c.j): a touch on the seek bar stopped.
package com.d.a.c;

public final class j extends f {
    j() {
    }
}
