package com.pelverix.core;

import android.graphics.Typeface;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelverix.util.ChannelManager;

import java.io.File;
import java.io.Serializable;

/**
 * How the text reader lays out and paints pages: font size (px), line spacing, margins (px),
 * theme, font file, screen-off minutes, volume-key paging and page-turn effect.
 * Kept as one row (table "_ReaderStyle", fixed id 1), so saving replaces the saved style.
 */
@DatabaseTable(tableName = "_ReaderStyle")
public class ReaderStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The one row's id. */
    public static final int STYLE_ID = 1;

    public static final int FONT_SIZE_STEP = 4;
    public static final int MIN_FONT_SIZE = 30;
    public static final int MAX_FONT_SIZE = 90;
    public static final int DEFAULT_FONT_SIZE = 48;

    /** Line spacing runs 10.1 to 11.1; the gap between lines is (lineSpace - 10) font sizes. */
    public static final float DEFAULT_LINE_SPACE = 10.6f;

    @DatabaseField(columnName = "styleId", id = true)
    private int styleId = STYLE_ID;

    @DatabaseField(columnName = "fontSize")
    private int fontSize = DEFAULT_FONT_SIZE;

    @DatabaseField(columnName = "lineSpace")
    private float lineSpace = DEFAULT_LINE_SPACE;

    @DatabaseField(columnName = "paddingLeft")
    private int paddingLeft = 60;

    @DatabaseField(columnName = "paddingRight")
    private int paddingRight = 60;

    @DatabaseField(columnName = "paddingTop")
    private int paddingTop = 30;

    @DatabaseField(columnName = "paddingBottom")
    private int paddingBottom = 30;

    @DatabaseField(columnName = "themeId")
    private String themeId = "1";

    @DatabaseField(columnName = "night")
    private boolean night;

    @DatabaseField(columnName = "screenOffMinutes")
    private int screenOffMinutes = 5;

    @DatabaseField(columnName = "volumeKeyMode")
    private int volumeKeyMode = 1;

    @DatabaseField(columnName = "flipEffect")
    private int flipEffect = 4;

    @DatabaseField(columnName = "fontPath")
    private String fontPath;

    @DatabaseField(columnName = "fontName")
    private String fontName;

    @DatabaseField(columnName = "simplified")
    private boolean simplified = true;

    /** The loaded font of fontPath (not stored). */
    private transient Typeface typeface;
    private transient String typefacePath;

    public ReaderStyle() {
    }

    /** The app's night mode (the reading mode of the skin manager). */
    public static boolean isNightMode() {
        try {
            return ChannelManager.getInstance().isNight();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNight() {
        return isNightMode();
    }

    /** The style the text is laid out with: this style itself. */
    public ReaderStyle getTextStyle() {
        return this;
    }

    public ReaderStyle copy() {
        ReaderStyle s = new ReaderStyle();
        s.fontSize = fontSize;
        s.lineSpace = lineSpace;
        s.paddingLeft = paddingLeft;
        s.paddingRight = paddingRight;
        s.paddingTop = paddingTop;
        s.paddingBottom = paddingBottom;
        s.themeId = themeId;
        s.night = night;
        s.screenOffMinutes = screenOffMinutes;
        s.volumeKeyMode = volumeKeyMode;
        s.flipEffect = flipEffect;
        s.fontPath = fontPath;
        s.fontName = fontName;
        s.simplified = simplified;
        return s;
    }

    /** A key of everything that changes the page layout (same key, same pages). */
    public String getLayoutKey() {
        return fontSize + "/" + lineSpace + "/" + paddingLeft + "/" + paddingRight + "/" + paddingTop + "/"
                + paddingBottom + "/" + fontPath;
    }

    /** The font file chosen by the user, or the default font when there is none or it is gone. */
    public Typeface getTypeface() {
        String path = fontPath;
        if (typeface != null && (path == null ? typefacePath == null : path.equals(typefacePath))) {
            return typeface;
        }
        Typeface tf = Typeface.DEFAULT;
        if (path != null && path.length() > 0 && new File(path).isFile()) {
            try {
                tf = Typeface.createFromFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        typeface = tf;
        typefacePath = path;
        return tf;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, fontSize));
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    /** The gap between two lines in px. */
    public float getLineGap() {
        float f = lineSpace - 10f;
        if (f < 0.1f) {
            f = 0.1f;
        }
        return fontSize * f;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /** Left and right margin at once. */
    public void setPadding(int padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /** The position of the theme in {@link ThemeManager#getFontThemes()}. */
    public int getThemeIndex() {
        return ThemeManager.indexOf(themeId);
    }

    public void setThemeIndex(int index) {
        this.themeId = ThemeManager.getTheme(index).getId();
    }

    public boolean isNightStyle() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public int getScreenOffMinutes() {
        return screenOffMinutes;
    }

    public void setScreenOffMinutes(int screenOffMinutes) {
        this.screenOffMinutes = screenOffMinutes;
    }

    /** 1: the volume keys turn pages. */
    public int getVolumeKeyMode() {
        return volumeKeyMode;
    }

    public void setVolumeKeyMode(int volumeKeyMode) {
        this.volumeKeyMode = volumeKeyMode;
    }

    /** Page-turn effect: 2 3D, 3 slide, 4 shift, 10 none. */
    public int getFlipEffect() {
        return flipEffect;
    }

    public void setFlipEffect(int flipEffect) {
        this.flipEffect = flipEffect;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isSimplified() {
        return simplified;
    }

    public void setSimplified(boolean simplified) {
        this.simplified = simplified;
    }
}
