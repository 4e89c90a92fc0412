// Stand-in for RxBinding 2's SeekBarChangeEvent (obfuscated name com.d.a.c.f): the common type of h, i and j.
package com.d.a.c;

public abstract class f {
    f() {
    }
}
