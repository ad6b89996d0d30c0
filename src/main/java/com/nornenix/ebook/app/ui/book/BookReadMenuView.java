/*
 * Inflates the reader's menu layout and routes its clicks. Page mode, the font screen, brightness
 * mode and line interval are handled here alone. Font size and day/night are stored here first and
 * then, like the buttons that are only forwarded, passed to the listener set by
 * setCallBackListener. Settings go to ReaderSettings or PrefsHelper, and refreshStates redraws
 * labels and selections from those stores after each change. Interval and background changes are
 * also posted on EventBus, and the chapter seek bar calls BookReadActivity directly, so the view's
 * context must be that activity.
 */
package com.nornenix.ebook.app.ui.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.repository.ReadThemeRepository;
import com.nornenix.ebook.app.ui.activity.ReadFontActivity;
import com.nornenix.ebook.app.utils.BrightnessUtils;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The reader's menu: a top bar (back, bookmark, share, change source) and a bottom panel
 * (chapters, brightness, font size and font, line interval, page mode, background, catalogue,
 * cache, day/night). The settings it owns are written to the prefs the reader reads before a
 * click is handed on to the reader's listener.
 */
public class BookReadMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Each font step is clamped into 12 to 36, so repeated taps stop at the limits.
     */
    private static final int MIN_FONT_SIZE = 12;
    private static final int MAX_FONT_SIZE = 36;
    /**
     * Line intervals in dip for the small, medium and large buttons.
     */
    private static final int[] INTERVALS = {10, 15, 20};
    /**
     * Kept in the same order as INTERVALS, so index i of one matches index i of the other.
     */
    private static final int[] INTERVAL_IDS = {R.id.read_menu_interval_small,
            R.id.read_menu_interval_medium, R.id.read_menu_interval_large};
    /**
     * Clicks that the reader handles; this view only forwards them.
     */
    private static final int[] FORWARDED_IDS = {R.id.read_menu_back, R.id.read_menu_report_failed,
            R.id.read_menu_day_night_switch_bt, R.id.book_read_menu_last_chapter,
            R.id.book_read_menu_next_chapter, R.id.book_read_menu_novel_list_bt,
            R.id.book_read_menu_cache_bt, R.id.book_read_menu_font_lessen_bt,
            R.id.book_read_menu_font_add_bt, R.id.view_readmenu_popview_add_bookmark,
            R.id.view_readmenu_popview_share};

    private View topLayout;
    private View bottomLayout;
    private TextView bookNameTxt;
    private TextView bookmarkTxt;
    private TextView fontSizeTxt;
    private TextView dayNightTxt;
    private TextView systemBrightnessTxt;
    private SeekBar chapterSeekBar;
    private LinearLayout backgroundLayout;
    /**
     * Receives forwarded clicks; while it is null they are dropped after the state refresh.
     */
    private View.OnClickListener callBackListener;
    /**
     * Only showReadAloudMenu and resetReadAloudMenu change it; this view draws nothing from it.
     */
    private boolean readAloudShowing;

    public BookReadMenuView(Context context) {
        this(context, null);
    }

    public BookReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_read_book_menu, this, true);
        topLayout = findViewById(R.id.read_menu_top_layout);
        bottomLayout = findViewById(R.id.read_menu_bottom_layout);
        bookNameTxt = (TextView) findViewById(R.id.read_menu_book_name);
        bookmarkTxt = (TextView) findViewById(R.id.view_readmenu_popview_add_bookmark);
        fontSizeTxt = (TextView) findViewById(R.id.read_menu_font_size_txt);
        dayNightTxt = (TextView) findViewById(R.id.read_menu_day_night_switch_bt);
        systemBrightnessTxt = (TextView) findViewById(R.id.read_menu_system_brightness);
        chapterSeekBar = (SeekBar) findViewById(R.id.read_menu_chapter_seekbar);
        backgroundLayout = (LinearLayout) findViewById(R.id.read_menu_bg_layout);
        // Every id bound here must exist in the inflated layout, or setOnClickListener throws on
        // the null view.
        for (int id : FORWARDED_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : INTERVAL_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.read_menu_page_horizontal).setOnClickListener(this);
        findViewById(R.id.read_menu_page_vertical).setOnClickListener(this);
        findViewById(R.id.read_menu_font_bt).setOnClickListener(this);
        systemBrightnessTxt.setOnClickListener(this);
        chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the user's own moves navigate, passing false; setProgress
                // from setChapterProgress reports fromUser false and so does not navigate.
                if (fromUser) {
                    ((BookReadActivity) getContext()).navigateChapter(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release the final index is navigated again, this time passing true.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((BookReadActivity) getContext()).navigateChapter(seekBar.getProgress(), true);
            }
        });
        // Must run after backgroundLayout is found, since the swatches are added to it.
        initBackgrounds();
    }

    /**
     * One swatch per background of ReadThemeRepository; "#000000" stands for the paper texture.
     */
    private void initBackgrounds() {
        final List<String> colors = new ReadThemeRepository().getThemeNames();
        // Each swatch is 32 dip square inside a ring with 3 dip padding, so a ring is 38 dip
        // across with a 6 dip right margin.
        int size = DisplayUtils.dipToPxRounded(32);
        int pad = DisplayUtils.dipToPxRounded(3);
        for (final String color : colors) {
            FrameLayout ring = new FrameLayout(getContext());
            ring.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size + 2 * pad, size + 2 * pad);
            params.rightMargin = pad * 2;
            View swatch = new View(getContext());
            // This name selects the texture drawable and is never given to parseColor.
            if ("#000000".equals(color)) {
                swatch.setBackgroundResource(R.drawable.read_bg);
            } else {
                swatch.setBackgroundColor(Color.parseColor(color));
            }
            ring.addView(swatch, new FrameLayout.LayoutParams(size, size));
            // The tag keeps the color name so refreshStates can match this ring to the stored
            // background.
            ring.setTag(color);
            ring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderSettings.getInstance().setBackgroundColor(color);
                    // Choosing a background switches night mode off, and the refresh below updates
                    // the day/night label to match.
                    PrefsHelper.getInstance().putBoolean("nightMode", false);
                    refreshStates();
                    // The action is posted exactly as spelled, and a listener must compare against
                    // the same string.
                    postAction("backgorund_view_id");
                }
            });
            backgroundLayout.addView(ring, params);
        }
    }

    public void setCallBackListener(View.OnClickListener listener) {
        this.callBackListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_menu_day_night_switch_bt) {
            // The stored flag is flipped, then control falls through to the refresh and the
            // forwarding, so the reader sees the new value.
            PrefsHelper.getInstance().putBoolean("nightMode",
                    !PrefsHelper.getInstance().getBoolean("nightMode", false));
        } else if (id == R.id.book_read_menu_font_lessen_bt || id == R.id.book_read_menu_font_add_bt) {
            // Steps by one: 36 plus 1 gives 37, which is clamped back to 36, and 12 minus 1 stays
            // at 12.
            int fontSize = ReaderSettings.getInstance().getFontSize()
                    + (id == R.id.book_read_menu_font_add_bt ? 1 : -1);
            ReaderSettings.getInstance().setFontSize(Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, fontSize)));
        } else if (id == R.id.read_menu_page_horizontal || id == R.id.read_menu_page_vertical) {
            // Horizontal is stored as 0 and vertical as 1, the codes setPageType reads. The reader
            // saves and reloads, and the click is not forwarded.
            PrefsHelper.getInstance().putInt("read_page_animation", id == R.id.read_menu_page_horizontal ? 0 : 1);
            ((BookReadActivity) getContext()).saveAndReload();
            return;
        } else if (id == R.id.read_menu_font_bt) {
            AppNavigator.getInstance().startActivity(getContext(), new Intent(getContext(), ReadFontActivity.class));
            return;
        } else if (id == R.id.read_menu_system_brightness) {
            // Switches between system and manual brightness; the refresh after it updates the
            // toggle's selected state.
            if (BrightnessUtils.isSystemBrightnessEnabled()) {
                BrightnessUtils.useManualBrightness((Activity) getContext());
            } else {
                BrightnessUtils.useSystemBrightness((Activity) getContext());
            }
            refreshStates();
            return;
        } else {
            // Any other id is either an interval button, which is handled and returns here, or a
            // forwarded one, which leaves the loop and falls through.
            for (int i = 0; i < INTERVAL_IDS.length; i++) {
                if (id == INTERVAL_IDS[i]) {
                    ReaderSettings.getInstance().setIntervalDip(INTERVALS[i]);
                    refreshStates();
                    postAction("interval_view_action");
                    return;
                }
            }
        }
        // Reached by the forwarded ids, day/night and font size. Refreshing before forwarding
        // means the labels already show the stored value when the reader acts.
        refreshStates();
        if (callBackListener != null) {
            callBackListener.onClick(v);
        }
    }

    private void postAction(String action) {
        EventMessage message = new EventMessage();
        message.setAction(action);
        EventBus.getDefault().post(message);
    }

    /**
     * Shows the stored settings: font size, day/night label, line interval, background and
     * system brightness.
     */
    private void refreshStates() {
        fontSizeTxt.setText(String.valueOf(ReaderSettings.getInstance().getFontSize()));
        boolean night = PrefsHelper.getInstance().getBoolean("nightMode", false);
        // In night mode the button offers day, and in day mode it offers night.
        dayNightTxt.setText(night ? R.string.read_menu_day : R.string.read_menu_night);
        int interval = ReaderSettings.getInstance().getIntervalDip();
        for (int i = 0; i < INTERVAL_IDS.length; i++) {
            // Marks the button whose dip value equals the stored one; a stored value not in
            // INTERVALS selects none.
            findViewById(INTERVAL_IDS[i]).setSelected(INTERVALS[i] == interval);
        }
        String background = ReaderSettings.getInstance().getBackgroundColor();
        for (int i = 0; i < backgroundLayout.getChildCount(); i++) {
            View ring = backgroundLayout.getChildAt(i);
            // The selected ring shows the highlight color in its padding around the swatch, and
            // the other rings are transparent.
            ring.setBackgroundColor(ring.getTag().equals(background)
                    ? getResources().getColor(R.color.read_menu_text_selected) : Color.TRANSPARENT);
        }
        systemBrightnessTxt.setSelected(BrightnessUtils.isSystemBrightnessEnabled());
    }

    /**
     * 0 selects horizontal and 1 vertical, the same codes onClick stores.
     */
    public void setPageType(int pageType) {
        findViewById(R.id.read_menu_page_horizontal).setSelected(pageType == 0);
        findViewById(R.id.read_menu_page_vertical).setSelected(pageType == 1);
    }

    public void setBook(Book book) {
        // A book without a novel leaves the title unchanged instead of failing.
        try {
            bookNameTxt.setText(book.getNovel().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTopLayoutShowing() {
        return topLayout.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        // States are refreshed before showing, since settings may have changed while the menu was
        // hidden.
        refreshStates();
        // The brightness bar is bound again on every show, with a listener that redraws the
        // states.
        BrightnessUtils.bindBrightnessSeekBar(getContext(),
                (SeekBar) findViewById(R.id.read_menu_brightness_seekbar),
                new BrightnessUtils.BrightnessListener() {
                    @Override
                    public void onBrightnessChanged() {
                        refreshStates();
                    }
                });
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideMenu() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * The seek bar runs over chapter indexes 0 to total - 1.
     */
    public void setChapterProgress(int total, int index) {
        // 50 chapters give a max of 49; zero chapters give 0 instead of -1.
        chapterSeekBar.setMax(Math.max(total - 1, 0));
        chapterSeekBar.setProgress(index);
    }

    public void setBookMarkStatus(boolean hasBookmark) {
        bookmarkTxt.setSelected(hasBookmark);
        // The label offers removal when a bookmark exists and adding otherwise.
        bookmarkTxt.setText(hasBookmark ? R.string.read_menu_bookmark_remove : R.string.read_menu_bookmark);
    }

    public boolean isReadAloudShowing() {
        return readAloudShowing;
    }

    public void showReadAloudMenu() {
        readAloudShowing = true;
    }

    public void resetReadAloudMenu() {
        readAloudShowing = false;
    }
}
