package com.wellaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The theme of the settings file: dark or light lists, and the bar and button colours.
 */
public class ThemeManager {

    public static class ThemeConfig {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    public boolean dark;
    public final ThemeConfig themeConfig = new ThemeConfig();

    public ThemeManager(JSONObject settings) throws JSONException {
        dark = settings.getBoolean("dark");
        themeConfig.ActionBarBgColor = settings.getString("ActionBarBgColor");
        themeConfig.FloatActionButtonBgColor = settings.getString("FloatActionButtonBgColor");
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }
}
