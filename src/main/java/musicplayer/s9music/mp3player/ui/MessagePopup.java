package musicplayer.s9music.mp3player.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short message shown over the screen for a moment (a Toast).
 */
public class MessagePopup {
    private final Toast toast;

    private MessagePopup(Toast toast) {
        this.toast = toast;
    }

    /**
     * @param longDuration shows it for the long time instead of the short one
     * @param yOffset      its distance from the bottom of the screen in pixels; 0 leaves the
     *                     system's place
     */
    public static MessagePopup make(Activity activity, String message, boolean longDuration, int yOffset) {
        Toast toast = Toast.makeText(activity.getApplicationContext(), message,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (yOffset != 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        return new MessagePopup(toast);
    }

    public void show() {
        toast.show();
    }
}
