// Stand-in for ButterKnife 8's DebouncingOnClickListener (obfuscated name butterknife.a.a): extends the real
// butterknife.internal.DebouncingOnClickListener, whose doClick hands on to the obfuscated a(View).
package butterknife.a;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public abstract class a extends DebouncingOnClickListener {

    @Override
    public void doClick(View v) {
        a(v);
    }

    /** The click, after debouncing (real name doClick). */
    public abstract void a(View v);
}
