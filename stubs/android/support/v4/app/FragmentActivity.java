// Stand-in for the support library's FragmentActivity (name kept): a framework Activity whose
// getSupportFragmentManager() hands out the support FragmentManager (obfuscated name s) over the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private s supportFragmentManager;

    public s getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new s(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
