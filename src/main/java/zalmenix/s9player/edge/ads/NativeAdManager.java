/*
 * Loads one native ad at a time, puts its view into a container, and tracks how long it has been
 * on screen against a display interval. loadAd starts a request whose listener keeps the loaded
 * view, blurs the ad's cover image into the layout background, and passes LOADED or CLICKED to
 * stateSubject. showInGroup moves the view into the given container and stamps the display time,
 * updateElapsed adds the time shown since then, and getRemainingTime tells what is left of the
 * interval. destroy releases the ads and views and resets the timing, so the next load and show
 * start fresh.
 */
package zalmenix.s9player.edge.ads;

import a.b.u;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.events.AdEvent;
import zalmenix.s9player.edge.config.GridHelper;
import zalmenix.s9player.edge.utils.BitmapUtils;
import zalmenix.s9player.edge.utils.Preferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequestList;
import com.zjsoft.baseadlib.ads.listener.NativeAdListener;
import com.zjsoft.baseadlib.ads.type.NativeAd;
import com.zjsoft.funnyad.effects.DisplayUtils;

public class NativeAdManager {

    private NativeAd currentAd;
    private NativeAd nextAd;
    private View currentView;
    private View nextView;
    public a.b.j.b_2<AdEvent> stateSubject = a.b.j.b_2.a();
    /**
     * Time of the latest showInGroup display; updateElapsed measures from it.
     */
    private long lastSwapTime;
    private long pausedTime;
    /**
     * Visible time counted toward showInterval; a click sets it to the full interval.
     */
    private long elapsedTime;
    private long loadTime;
    private a.b.b.b_2 timerSubscription;
    /**
     * False until the first successful showInGroup after creation or destroy.
     */
    private boolean shown;
    /**
     * Static and shared by all callers; loadAd replaces the default 10000 ms with the configured
     * show time.
     */
    private static long showInterval = 10000L;

    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        if ("online".equals("adTest")) {
            showInterval = 5000;
        }
        // The holder class creates the single instance on first use, and class loading makes that
        // happen once.
        return InstanceHolder.instance;
    }

    public synchronized void loadAd(final Activity activity) {
        // Only one ad is requested at a time: a pending or loaded ad blocks new requests until a
        // load failure or destroy clears currentAd.
        if (currentAd != null || activity == null) return;
        showInterval = GridHelper.getAdConfig(activity).getShowTime();
        AdRequestList adListener = new AdRequestList(new NativeAdListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                // A null view leaves currentAd set, so no further load is tried until destroy.
                if (view != null) {
                    currentView = view;
                    loadBlurredCover(context);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                // Lets the next loadAd try again.
                currentAd = null;
            }

            @Override
            public void onAdClicked(Context context) {
                // Setting elapsed to the full interval makes getRemainingTime return 0 right after
                // a click.
                elapsedTime = showInterval;
                stateSubject.a_(AdEvent.CLICKED);
            }
        });
        // currentAd is set here, before any callback comes back, which is what lets the check at
        // the top hold off repeat calls.
        currentAd = new NativeAd(activity, AdFactory.getNativeRequest(activity, adListener));
        loadTime = System.currentTimeMillis();
    }


    public void resetTimer() {
        elapsedTime = 0;
    }

    public a.b.b.b_2 loadBlurredCover(final Context context) {
        a.b.b.b_2 subscribe = null;
        // Returns null when no ad view has loaded yet.
        if (currentView == null) return null;
        ImageView imageView = (ImageView) currentView.findViewById(R.id.ad_cover_imageview);
        // Blur the cover image in the background and use it as the layout background
        subscribe = u.b(() -> {
            // Only a BitmapDrawable yields a bitmap; any other drawable passes null to the blur.
            Bitmap bitmap = extractBitmap(imageView);
            return BitmapUtils.blur(bitmap, context, 2, 25, 0x44000000);
        }).b(a.b.i.a_2.c()).a(a.b.a.b.a_2.a())
                .a(drawable -> {
                    // clearViews or destroy can drop the view while the blur runs, and then
                    // neither the background nor the LOADED event is set.
                    if (currentView != null) {
                        currentView.findViewById(R.id.ad_native_layout).setBackground(drawable);
                        stateSubject.a_(AdEvent.LOADED);
                    }
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                    // LOADED is still sent when the blur fails, so the ad can be shown without the
                    // blurred background.
                    stateSubject.a_(AdEvent.LOADED);
                });
        return subscribe;
    }

    private Bitmap extractBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        }
        return bitmap;
    }

    public void updateElapsed() {
        if (shown) {
            // Adds the time since the last display, e.g. shown at 1000 and called at 4000 adds
            // 3000 ms; nothing counts before the first display.
            elapsedTime += System.currentTimeMillis() - lastSwapTime;
        }
    }

    public long getRemainingTime() {
        // E.g. an interval of 10000 with 12000 elapsed gives -2000, which is clamped to 0.
        long remaining = showInterval - elapsedTime;
        if (remaining <= 0) remaining = 0;
        return remaining;
    }

    public boolean showInGroup(Activity activity, ViewGroup viewGroup) {
        try {
            if (currentView != null) {
                // A view can have only one parent, so it is detached from any earlier container
                // before it is added again.
                ViewGroup parent = (ViewGroup) (currentView.getParent());
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            if (System.currentTimeMillis() - lastSwapTime > 30000) {
                if (nextView != null) {
                    if (currentAd != null) {
                        currentAd.destroy(activity);
                        currentAd = null;
                    }
                    currentAd = nextAd;
                    nextAd = null;
                    currentView = nextView;
                    nextView = null;
                    lastSwapTime = System.currentTimeMillis();
                }
            }
            if (currentView != null) {
                // The ad show time is saved only on the first display since creation or destroy.
                if (!shown) {
                    Preferences.getInstance(activity).setAdShowTime(System.currentTimeMillis());
                }
                // Each display restarts the span that updateElapsed measures.
                lastSwapTime = System.currentTimeMillis();
                shown = true;
                viewGroup.removeAllViews();
                viewGroup.addView(currentView);
                adjustCoverHeight();
                return true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reached when no ad view is loaded or when any step threw.
        return false;
    }

    private void adjustCoverHeight() {
        ImageView imageView = (ImageView) currentView.findViewById(R.id.ad_cover_imageview);
        timerSubscription = com.d.a.b.b_2.b(imageView).b(30L, TimeUnit.MILLISECONDS)
                .a(a.b.a.b.a_2.a()).a((aVoid) -> {
                    // Caps the cover at the parent's height less 110 dp; e.g. a parent of 800 px
                    // at density 2 gives 800 - 220 = 580, so a 700 px cover is cut to 580.
                    int max = ((ViewGroup) imageView.getParent()).getHeight() - DisplayUtils.dpToPx(imageView.getContext(), 110.0F);
                    if (imageView.getHeight() > max) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.height = max;
                        imageView.setLayoutParams(layoutParams);
                    }
                    // a() is called on timerSubscription after this single pass, and also on
                    // error.
                    timerSubscription.a();
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                    timerSubscription.a();
                });
    }


    public boolean hasAd() {
        return currentView != null;
    }

    private final static class InstanceHolder {
        private final static NativeAdManager instance = new NativeAdManager();
    }

    public void clearViews() {
        if (currentView != null) {
            // Views are detached and forgotten here, but the ads are not destroyed; destroy does
            // that.
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            currentView = null;
        }
        if (nextView != null) {
            ViewGroup parent = (ViewGroup) nextView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            nextView = null;
        }
    }

    public void destroy(Activity activity) {
        if (timerSubscription != null) {
            timerSubscription.a();
        }
        clearViews();
        if (currentAd != null) {
            currentAd.destroy(activity);
            currentAd = null;
        }
        if (nextAd != null) {
            nextAd.destroy(activity);
            nextAd = null;
        }
        // Clearing shown makes the next showInGroup record a new show time.
        pausedTime = 0;
        lastSwapTime = 0;
        elapsedTime = 0;
        shown = false;
    }
}
