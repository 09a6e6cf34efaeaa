/*
 * Holds process-wide widget settings: the app configuration read as JSON from shared preferences,
 * a fixed built-in theme, and helpers that turn the theme's dark or light mode into ARGB color
 * ints. The configuration and the theme are each parsed with Gson on first request and kept in the
 * object's fields. Later calls return those same instances until appConfig is asked to reload. The
 * color helpers read the cached values, and backgroundColor(true) uses the cached config without
 * loading it, so appConfig must be called first. Action holds the URI strings that widget taps are
 * wired to.
 */
package com.alremex.appWidgets

import android.content.Context
import android.graphics.Color
import com.google.gson.GsonBuilder

object WidgetsConfigProvider {

    /**
     * Stays null until appConfig first runs, and only appConfig replaces it.
     */
    private var config: WidgetsConfig? = null
    private var theme: WidgetsTheme? = null

    /**
     * Reads and parses only when nothing is cached or reload is true; otherwise it returns the
     * cached instance, so changes to the stored JSON are not seen until a reload.
     */
    fun appConfig(context: Context, reload: Boolean = false): WidgetsConfig =
        if (config == null || reload) {
            val prefs = context.getSharedPreferences(
                "group.com.alremex.fff",
                Context.MODE_PRIVATE
            )
            // A missing key yields "{}", which Gson parses into a WidgetsConfig with no fields set
            // instead of failing; the elvis operator covers a null from the platform call.
            val configJson = prefs.getString("config_json", "{}") ?: "{}"
            parseConfig(configJson).also { config = it }
        } else {
            config!!
        }

    /**
     * Builds a new Gson instance on every call; malformed JSON makes Gson throw a
     * JsonSyntaxException rather than return null.
     */
    fun parseConfig(configJson: String): WidgetsConfig =
        GsonBuilder().create().fromJson(configJson, WidgetsConfig::class.java)

    /**
     * The theme comes from the embedded JSON literal, not from preferences, and is parsed once per
     * process; unlike appConfig it has no reload path.
     */
    fun appTheme(): WidgetsTheme =
        if (theme == null) {
            GsonBuilder().create()
                .fromJson(
                    "{\"colorPalette\":{\"red\":\"#FF5366\",\"blue\":\"#0078AA\",\"green\":\"#97CA55\",\"yellow\":\"#FFB400\",\"black\":\"#000000\",\"darkGrey\":\"#606366\",\"lightGray\":\"#DAE0E5\"},\"themeColor\":{\"accentColor\":\"#E03020\",\"accentColorDisabled\":\"#AAAEB3\",\"inactiveColor\":\"#AAAEB3\",\"linkColor\":\"#0078AA\"},\"login\":{\"mode\":\"dark\",\"button\":{\"backgroundColor\":\"rgba(255, 255, 255, 1)\",\"backgroundColorDisabled\":\"rgba(255, 255, 255, 0.3)\",\"textColor\":\"#E03020\"}},\"loginSequence\":{\"mode\":\"light\",\"progressBar\":{\"barColor\":\"#E03020\"},\"animationColor\":\"#E03020\",\"backgroundColor\":\"#FFFFFF\",\"overlayColor\":\"#000000\"},\"filterBadge\":{\"backgroundColor\":\"#ff9900\",\"disabledBackgroundColor\":\"#f9c270\"},\"notificationBadge\":{\"backgroundColor\":\"#ff9900\",\"disabledBackgroundColor\":\"#f9c270\"},\"appBar\":{\"mode\":\"dark\"}}",
                    WidgetsTheme::class.java
                )
                .also { theme = it }
        } else {
            theme!!
        }

    /**
     * Compares fixed string literals only, so the result never depends on runtime state.
     */
    fun cbfa(): Boolean = (
            "CBFA_NORMAL" == "CBFA_ENTERPRISE" ||
                    "CBFA_NORMAL" == "CBFA_STUDIO"
            )

    /**
     * A light theme always gives white. In dark mode, branded asks the theme for a color keyed by
     * the cached config's appType, which is null if appConfig has not run yet; unbranded gives the
     * fixed dark background.
     */
    fun backgroundColor(branded: Boolean = false): Int =
        if (appTheme().isDark()) {
            if (branded) {
                appTheme().backgroundColor(config?.appType)
            } else Colors.darkBackgroundColor
        } else {
            Colors.whiteColor
        }

    /**
     * Pairs with backgroundColor: white text on the dark background and dark grey text on the
     * white one.
     */
    fun textColor(): Int =
        if (appTheme().isDark()) Colors.whiteColor else Colors.lightTextColor

    fun warningTextColor(): Int =
        if (appTheme().isDark()) Colors.warningDarkColor else Colors.lightSecondaryTextColor

    /**
     * Each value is parsed once, when Colors is first accessed, into an ARGB int ready for
     * RemoteViews.
     */
    object Colors {
        val defaultBrandColor = Color.parseColor("#4DB4EA")
        val whiteColor = Color.parseColor("#FFFFFF")
        val warningDarkColor = Color.parseColor("#FFFFFF")
        val darkBackgroundColor = Color.parseColor("#121212")
        val lightTextColor = Color.parseColor("#303133")
        val lightSecondaryTextColor = Color.parseColor("#797C80")
    }

    /**
     * URI strings used as widget tap targets; the quick-add widget passes them to
     * BaseWidgetProvider.pendingIntent.
     */
    object Action {

        // launch app
        const val actionOpenDash = "alremex://widget.dash.open"

        // nutrition
        const val actionAddMeal = "alremex://widget.meal.open"
        const val actionOpenNutrition = "alremex://widget.nutrition.open"

        // create appointment
        const val actionAddAppt = "alremex://widget.appointment.add"
        const val actionOpenAppt = "alremex://widget.appointment.open"

        // create calendar event
        const val actionAddCalendar = "alremex://widget.calendar.add"

        // create body stats
        const val actionAddBodyStat = "alremex://widget.body_stats.add"

        // clients
        const val actionAddClient = "alremex://widget.clients.add"
        const val actionOpenMessenger = "alremex://widget.messenger.open"

        // create workoutlog entry
        const val actionAddWorkout = "alremex://widget.workout.add"

        // steps
        const val actionOpenSteps = "alremex://widget.steps.open"

        // create cardio log entry
        const val actionAddCardio = "alremex://widget.cardio.add"

        // caloric burn
        const val actionOpenCalories = "alremex://widget.caloric_burn.open"
    }
}
