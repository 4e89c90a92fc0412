// Stand-in for the support library's ActionBar (name kept, members obfuscated): wraps the framework
// android.app.ActionBar and hands every call on.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled. */
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setTitle(int). */
    public void a(int resId) {
        bar.setTitle(resId);
    }

    /** setTitle(CharSequence). */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
