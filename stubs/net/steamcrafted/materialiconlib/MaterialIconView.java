// Stand-in for MaterialIconView (net.steamcrafted.materialiconlib): a plain ImageView; the library's icon-font
// attributes are not read, so the view shows whatever image it is given.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
