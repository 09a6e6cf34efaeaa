/*
 * Drives the small quick-add widget end to end under Robolectric: each test stores a config JSON
 * in shared preferences, makes WidgetsConfigProvider reload it, binds two widget ids to the
 * provider and broadcasts an update, then inspects the views the shadow AppWidgetManager rendered.
 * Taps are read back as the activity intents they start, so the tests check both appearance and
 * deep-link targets for membership, trainer state, theme tint and config caching.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetQuickAddSmallProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("group.com.alremex.fff", Context.MODE_PRIVATE)

    /** Stores the app's config, places two widgets and has the host send them an update. */
    private fun placeWidgets(configJson: String?): List<View> {
        // commit writes synchronously so the reload below sees the value; a null value removes the
        // key, which is how the missing-config case is set up.
        prefs.edit().putString("config_json", configJson).commit()
        // Without reload the config cached by an earlier call would be kept, as the last test
        // shows.
        WidgetsConfigProvider.appConfig(app, reload = true)
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val component = ComponentName(app, WidgetQuickAddSmallProvider::class.java)
        val ids = intArrayOf(1, 2)
        ids.forEach { manager.bindAppWidgetId(it, component) }
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        )
        // The update broadcast is queued on the main looper; idling it runs the provider before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        return ids.map { manager.getViewFor(it) }
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun View.tap(id: Int): Intent {
        find<View>(id).performClick()
        // nextStartedActivity pops the intent, so each tap reads only the activity its own click
        // started.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Matches the SRC_ATOP filter that ImageView.setColorFilter(int) builds; assertEquals relies
     * on PorterDuffColorFilter comparing color and mode.
     */
    private fun tint(color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    @Test
    fun regularMemberTapAddsCalendarEvent() {
        for (widget in placeWidgets("""{"isBasicMember":false,"isTrainer":false}""")) {
            assertEquals(View.GONE, widget.find<View>(R.id.widget_trainer_warning).visibility)
            val icon = widget.find<ImageView>(R.id.widget_add_icon)
            assertEquals(View.VISIBLE, icon.visibility)
            assertTrue(icon.isEnabled)
            assertEquals(255, icon.imageAlpha)
            for (id in intArrayOf(R.id.widget_container, R.id.widget_add_icon)) {
                val intent = widget.tap(id)
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertEquals("alremex://widget.calendar.add", intent.dataString)
            }
        }
    }

    @Test
    fun missingConfigActsForBasicMember() {
        // A null config falls back to the WidgetsConfig defaults, a basic member: the container
        // opens the dashboard and the add icon stays, disabled at alpha 128 against 255 for a
        // regular member.
        val widget = placeWidgets(null)[0]
        assertEquals("alremex://widget.dash.open", widget.tap(R.id.widget_container).dataString)
        val icon = widget.find<ImageView>(R.id.widget_add_icon)
        assertFalse(icon.isEnabled)
        assertEquals(128, icon.imageAlpha)
    }

    @Test
    fun trainerSeesWarningInsteadOfAddIcon() {
        val widget = placeWidgets("""{"isBasicMember":false,"isTrainer":true}""")[0]
        val warning = widget.find<TextView>(R.id.widget_trainer_warning)
        assertEquals(View.VISIBLE, warning.visibility)
        assertEquals(WidgetsConfigProvider.warningTextColor(), warning.currentTextColor)
        assertEquals(View.GONE, widget.find<View>(R.id.widget_add_icon).visibility)
        assertEquals(View.GONE, widget.find<View>(R.id.widget_add_icon_container).visibility)
    }

    @Test
    fun darkThemeTintsBackgroundByAppTypeAndIconsWithTextColor() {
        // A non-null appType takes the theme's accent color; "{}" leaves appType null, so the
        // default brand color is used, as WidgetsTheme.backgroundColor chooses.
        val branded = placeWidgets("""{"appType":"gym"}""")[0]
        val background = { w: View -> w.find<ImageView>(R.id.widget_background).colorFilter }
        assertEquals(tint(0xFFE03020.toInt()), background(branded))
        assertEquals(tint(WidgetsConfigProvider.Colors.defaultBrandColor), background(placeWidgets("{}")[0]))
        assertEquals(WidgetsConfigProvider.Colors.darkBackgroundColor, WidgetsConfigProvider.backgroundColor())
        // On the dark theme both icons are tinted opaque white.
        for (id in intArrayOf(R.id.widget_add_icon, R.id.widget_logo_icon)) {
            assertEquals(tint(0xFFFFFFFF.toInt()), branded.find<ImageView>(id).colorFilter)
        }
    }

    @Test
    fun storedConfigIsCachedUntilReloadAndMustParse() {
        prefs.edit().putString("config_json", """{"isTrainer":true}""").commit()
        val cached = WidgetsConfigProvider.appConfig(app, reload = true)
        prefs.edit().putString("config_json", """{"isTrainer":false}""").commit()
        // The stored config changed but no reload was asked for, so the same cached instance comes
        // back.
        assertSame(cached, WidgetsConfigProvider.appConfig(app))
        val reloaded = WidgetsConfigProvider.appConfig(app, reload = true)
        assertNotSame(cached, reloaded)
        assertFalse(reloaded.isTrainer)
        // Truncated JSON throws rather than falling back to defaults.
        assertThrows(JsonSyntaxException::class.java) { WidgetsConfigProvider.parseConfig("{\"isTrainer\":") }
    }
}
