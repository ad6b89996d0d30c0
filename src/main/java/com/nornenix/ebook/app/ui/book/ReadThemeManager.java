/*
 * Holds one shared set of Paint objects and the line spacing for the process, created lazily by
 * getInstance. The constructor makes the title paint bold and fixes the info paint's size. It then
 * runs reset, which takes the body size, line interval and colour from ReaderSettings, and finally
 * looks up the saved font url with LitePal to load a typeface. reset, setTheme, setFontSize and
 * setFontPath all change the same Paint objects that the getters hand out, so a caller that keeps
 * a paint sees every later change without fetching it again.
 */
package com.nornenix.ebook.app.ui.book;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.litepal.crud.DataSupport;

/**
 * The paints and spacings that pagination (ChapterPager) and the page views draw with. One
 * instance for the process, so a page is drawn with the same sizes it was split with. Sizes,
 * spacing and text colour start from ReaderSettings, the font from the one chosen last.
 */
public class ReadThemeManager {

    public enum ThemeMode {
        normal, night
    }

    private static final int NIGHT_TEXT_COLOR = 0xff6f6f6f;

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ReadThemeManager instance;

    private Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThemeMode theme = ThemeMode.normal;
    /**
     * Pixel gap between lines, set only by reset from the settings' interval; getParagraphSpacing
     * derives from it.
     */
    private float lineSpacing;
    /**
     * Extra spacing a caller may set through the setter; every reset puts it back to zero.
     */
    private float lineSpacingOffset;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static ReadThemeManager getInstance() {
        if (instance == null) {
            synchronized (ReadThemeManager.class) {
                if (instance == null) {
                    instance = new ReadThemeManager();
                }
            }
        }
        return instance;
    }

    private ReadThemeManager() {
        titlePaint.setFakeBoldText(true);
        // The info paint keeps this 12sp size, because neither reset nor setFontSize touches it.
        infoPaint.setTextSize(DisplayUtils.spToPx(12));
        // reset runs before the font lookup and changes only sizes and colours, so it never
        // overwrites the typeface set below; the theme is still normal here, so the first colour
        // comes from the settings.
        reset();
        // The font last chosen on the font screen, remembered there by its url.
        ReadFont font = DataSupport.where("url = ?", PrefsHelper.getInstance()
                .getString("refresh_read_font_url", "default_font_url")).findFirst(ReadFont.class);
        // If no stored font matches the url (including the fallback value), the paints keep the
        // typeface they were created with.
        if (font != null) {
            setFontPath(font.getLocalPath());
        }
    }

    /**
     * Reads font size, line interval and text colour from ReaderSettings again.
     */
    public void reset() {
        // setFontSize also resizes the title, so after a reset the title again follows the body
        // size.
        setFontSize(ReaderSettings.getInstance().getFontSizePx());
        lineSpacing = ReaderSettings.getInstance().getIntervalPx();
        lineSpacingOffset = 0;
        // Re-applies the current theme, so night mode keeps its grey while normal mode picks up a
        // changed colour from the settings.
        setTheme(theme);
    }

    /**
     * Night mode draws in a dim grey; the normal theme goes back to the text colour of the
     * settings.
     */
    public void setTheme(ThemeMode mode) {
        theme = mode;
        setTextColor(mode == ThemeMode.night ? NIGHT_TEXT_COLOR : ReaderSettings.getInstance().getTextColor());
    }

    public void setTextColor(int color) {
        // The info paint takes the text colour too, even though its size stays fixed.
        contentPaint.setColor(color);
        titlePaint.setColor(color);
        infoPaint.setColor(color);
    }

    /**
     * The title is drawn a quarter larger than the body text.
     */
    public void setFontSize(int px) {
        contentPaint.setTextSize(px);
        // Example: a 40px body size gives a 50px title.
        titlePaint.setTextSize(px * 1.25f);
    }

    /**
     * A path that is no readable font file (such as the default font's "default_font_url")
     * selects the default typeface.
     */
    public void setFontPath(String path) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
        }
        contentPaint.setTypeface(typeface);
        titlePaint.setTypeface(typeface);
    }

    public Paint getContentPaint() {
        return contentPaint;
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getInfoPaint() {
        return infoPaint;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getLineSpacingOffset() {
        return lineSpacingOffset;
    }

    public void setLineSpacingOffset(float lineSpacingOffset) {
        this.lineSpacingOffset = lineSpacingOffset;
    }

    /**
     * Extra gap before a paragraph: half a line interval.
     */
    public float getParagraphSpacing() {
        // Example: a 20px interval gives a 10px paragraph gap.
        return lineSpacing / 2;
    }
}
