/*
 * Lets the user pick a theme color from a two-row, sideways-scrolling grid and shows a preview of
 * the choice. onCreate loads the color and name arrays and finds the index that matches the
 * current primary color. It then builds the views and the adapter, and draws the preview and
 * status bar for that index. The adapter reports each pick through onThemeSelected, which redraws
 * the preview, re-applies the theme engine and updates the status bar. Color values 1 to 3 take
 * their own path in both the preview and the status bar: they use resources instead of a tint.
 */
package musicplayer.s9music.mp3player.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.zjsoft.funnyad.effects.ScreenUtils;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.managers.ThemeChangeNotifier;
import musicplayer.s9music.mp3player.adapters.ThemeColorAdapter;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.DebugFlags;

public class ThemeColorChooser extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, ThemeColorAdapter.ThemeColorListener {

    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView colorList;
    ImageView headerImage;
    ImageView contentImage;
    ThemeColorAdapter adapter;
    LinearLayout previewContainer;
    LinearLayout bottomArea;
    /**
     * Tap-sequence state for checkDebugTapCount; a lastTapTime of 0 means no sequence is in
     * progress.
     */
    long lastTapTime = 0;
    int tapCount = 0;
    /**
     * Parallel arrays from ThemeColorModel: colors[i] is shown alongside colorNames[i].
     */
    private int[] colors = null;
    private int[] colorNames = null;
    /**
     * Index into colors of the current primary color; it stays 0 when no entry matches.
     */
    private int selectedIndex = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color_chooser);

        // The arrays must be loaded before setupRecyclerView, because the adapter receives them
        // together with selectedIndex.
        colors = ThemeColorModel.getColors(this);
        colorNames = ThemeColorModel.getColorNames(this);
        int themeColor = Config.primaryColor(this, getATEKey());
        // The loop scans the whole array without breaking, so a duplicated color resolves to its
        // last index; if the primary color sits at indexes 2 and 5, selectedIndex becomes 5.
        for (int i = 0; i < colors.length; ++i)
            if (themeColor == colors[i])
                selectedIndex = i;

        // Order matters here: views must be found before setupRecyclerView and updatePreview touch
        // them, and selectedIndex must be final before the adapter is built.
        findViews();
        setupRecyclerView();
        updatePreview(selectedIndex);
        updateStatusBarColor();
    }

    @Override
    public int getActivityTheme() {
        // The preference defaults to false when it has never been written, which gives the light
        // style.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark :
                R.style.AppThemeLight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, "皮肤主题选择页面");
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        previewContainer = findViewById(R.id.ll_combine_img);
        headerImage = findViewById(R.id.iv_preview_header);
        contentImage = findViewById(R.id.iv_preview_content);
        bottomArea = findViewById(R.id.rl_bottom_area);
        colorList = findViewById(R.id.rv_color_list);
    }

    private void setupRecyclerView() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.theme);
        }

        // With no item animator, selection changes redraw the items without the default change
        // animation.
        colorList.setItemAnimator(null);
        // Items fill columns of two rows, and the list scrolls sideways.
        colorList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        adapter = new ThemeColorAdapter(this, colors, colorNames, this, selectedIndex);
        colorList.setAdapter(adapter);

        if ("online".equals("adTest"))
            headerImage.setOnClickListener(this::onHeaderClicked);
    }

    void onHeaderClicked(View v) {
        openDebugActivity();
    }

    private void openDebugActivity() {
        // Once the debug flag is set, each header click opens the debug screen directly; otherwise
        // it opens only when checkDebugTapCount returns true, and the flag is then set with a
        // toast.
        if (DebugFlags.debugEnabled || checkDebugTapCount()) {
            if (!DebugFlags.debugEnabled) {
                DebugFlags.debugEnabled = true;
                Toast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
            }
            // The target is resolved by class name at run time, so a failure to start it is caught
            // and printed instead of closing the chooser.
            try {
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), getPackageName(
                ) + ".adtest.DebugAdActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns true after ten taps, each within 700 ms of the previous one.
    private boolean checkDebugTapCount() {
        boolean openNewAc = false;
        long lastTime = SystemClock.elapsedRealtime();
        if (lastTapTime == 0) {
            lastTapTime = lastTime;
        } else {
            if (lastTime - lastTapTime < 700) {
                tapCount++;
                lastTapTime = lastTime;
                if (tapCount >= 10) {
                    tapCount = 0;
                    openNewAc = true;
                }
            } else {
                lastTapTime = 0;
            }
        }
        return openNewAc;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus change, after layout, so getTop and getBottom hold measured
        // positions. Example: a bottom area at 1500 px and a toolbar ending at 200 px, at density
        // 3, turn 74 dp into 222 px and leave a height of 1078 px.
        int height = bottomArea.getTop() - toolbar.getBottom() - ScreenUtils.dpToPx(this, 16 + 58);
        int width = ScreenUtils.getScreenWidth(this);
        // The preview is fitted to the full screen width and that height, using a 540 by 960
        // ratio.
        AppUtils.fitViewToRatio(previewContainer, width, height, 540, 960);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rlt = false;

        switch (item.getItemId()) {
            // The up arrow enabled in setupRecyclerView closes this screen.
            case android.R.id.home:
                finish();
                rlt = true;
                break;

            default:
                rlt = super.onOptionsItemSelected(item);
        }

        return rlt;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the primary color as uppercase hex after the default back handling; 0xFFE91E63
        // becomes "#FFE91E63", while the value 2 becomes "#2".
        Analytics.logEvent(this, "皮肤主题", "类型", "#" + Integer.toHexString(Config.primaryColor(this, getATEKey())).toUpperCase());
    }

    private void applyPreviewBackground(int backgroundRes) {
        // Clearing both filters stops a tint set by the default branch of updatePreview from
        // staying on the images after switching to a value from 1 to 3.
        contentImage.setImageResource(R.drawable.preview_content_bmp);
        headerImage.setColorFilter(null);
        contentImage.setColorFilter(null);
        previewContainer.setBackgroundResource(backgroundRes);
    }

    /**
     * Redraws the preview for colors[newIndex]; newIndex must lie within the array.
     */
    private void updatePreview(int newIndex) {
        int color = colors[newIndex];
        int opposite = AppUtils.getOppositeColor(color);

        headerImage.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);

        // The other header image is used for values 1 to 3 and for colors that AppUtils maps to
        // themselves; every remaining color uses the header image meant for white.
        if (color == opposite || (color >= 1 && color <= 3))
            headerImage.setImageResource(R.drawable.preview_header_others);
        else
            headerImage.setImageResource(R.drawable.preview_header_for_white);

        switch (color) {
            case 1:
            case 2:
            case 3:
                applyPreviewBackground(ThemeColorModel.getBackgroundRes(color));
                break;

            default:
                previewContainer.setBackground(null);
                contentImage.setImageResource(R.drawable.preview_content);
                // With an opaque color, DST_ATOP keeps each image where it is opaque and fills its
                // transparent areas with the color: the chosen color for the header, the opposite
                // color for the content.
                headerImage.setColorFilter(color, PorterDuff.Mode.DST_ATOP);
                contentImage.setColorFilter(opposite, PorterDuff.Mode.DST_ATOP);
        }
    }

    @Override
    public void onThemeSelected(int newIndex) {
        updatePreview(newIndex);
        // The theme engine re-applies to this activity before the status bar color is read.
        com.afollestad.appthemeengine.ATE.postApply(this, getATEKey());

        // updateStatusBarColor reads the color from Config, not from newIndex, so it shows
        // whatever Config holds at this point.
        updateStatusBarColor();

        ThemeChangeNotifier.getInstance().notifyThemeChanged(this);
        ThemeChangeNotifier.getInstance().notifyThemeChanged(this);
    }

    private void updateStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so earlier devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only values 1 to 3 set a color here; any other primary color leaves the status bar
            // as it is.
            switch (Config.primaryColor(this, getATEKey())) {
                case 1:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg1));
                    break;
                case 2:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg2));
                    break;
                case 3:
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_theme_bg3));
                    break;
            }
        }
    }
}
