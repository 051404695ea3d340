package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader's page themes (background and text colour), by id and by position.
 */
public class ThemeManager {

    /** Background and text colour of night mode. */
    public static final int NIGHT_BG_COLOR = 0xFF101418;
    public static final int NIGHT_TEXT_COLOR = 0xFF5E656E;

    private static final List<FontTheme> THEMES;

    static {
        List<FontTheme> list = new ArrayList<FontTheme>();
        list.add(new FontTheme("1", "默认", 0, 0xFFF6F1E7, 0xFF333333));
        list.add(new FontTheme("2", "羊皮纸", 0, 0xFFE8DCC0, 0xFF3B3023));
        list.add(new FontTheme("3", "护眼", 0, 0xFFCDE6CF, 0xFF26372A));
        list.add(new FontTheme("4", "粉红", 0, 0xFFF6E3E6, 0xFF4A3035));
        list.add(new FontTheme("5", "淡蓝", 0, 0xFFDDE6EE, 0xFF27313B));
        list.add(new FontTheme("6", "灰黑", 0, 0xFF3A3D42, 0xFFB7BCC2));
        THEMES = Collections.unmodifiableList(list);
    }

    public static List<FontTheme> getFontThemes() {
        return THEMES;
    }

    /** The theme at this position; the first one for a position out of range. */
    public static FontTheme getTheme(int index) {
        if (index < 0 || index >= THEMES.size()) {
            return THEMES.get(0);
        }
        return THEMES.get(index);
    }

    /** The theme of this id; the first one for an unknown id. */
    public static FontTheme getFontTheme(String id) {
        return getTheme(indexOf(id));
    }

    public static int indexOf(String id) {
        for (int i = 0; i < THEMES.size(); i++) {
            if (THEMES.get(i).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /** The page background colour of a style (the app's night mode overrides the theme). */
    public static int getBackgroundColor(ReaderStyle style) {
        if (ReaderStyle.isNightMode()) {
            return NIGHT_BG_COLOR;
        }
        return getFontTheme(style == null ? "1" : style.getThemeId()).getBgColor();
    }

    public static int getTextColor(ReaderStyle style) {
        if (ReaderStyle.isNightMode()) {
            return NIGHT_TEXT_COLOR;
        }
        return getFontTheme(style == null ? "1" : style.getThemeId()).getTextColor();
    }
}
