package com.alremex.appWidgets

import android.graphics.Color

/** The parts of the embedded theme JSON that the widgets read. */
class WidgetsTheme(val themeColor: ThemeColor, val appBar: AppBar) {

    class ThemeColor(val accentColor: String)

    class AppBar(val mode: String)

    /**
     * Only the exact string "dark" counts as dark; any other mode, or a different case, is light.
     */
    fun isDark(): Boolean = appBar.mode == "dark"

    /** The accent color once the app type is known, the default brand color before. */
    fun backgroundColor(appType: String?): Int =
        if (appType == null) WidgetsConfigProvider.Colors.defaultBrandColor
        else Color.parseColor(themeColor.accentColor)
}
