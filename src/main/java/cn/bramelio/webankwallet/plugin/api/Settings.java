package cn.bramelio.webankwallet.plugin.api;

import android.graphics.Color;

/**
 * Process-wide page style. The merchant changes it before a call; each page reads it when its
 * title bar is built.
 */
public class Settings {
    private static final Settings instance = new Settings();

    /**
     * A framework drawable by default, so the back button shows without a resource of the app.
     */
    public int backBnImgResId = android.R.drawable.ic_menu_revert;

    public int titleBarBgColor = Color.WHITE;

    public int titleTextColor = Color.BLACK;

    public int closeBnTextColor = Color.DKGRAY;

    public static Settings getInstance() {
        return instance;
    }

    private Settings() {
    }
}
