/*
 * Draws the small quick-add home-screen widget. Each system update ends in updateWidget, which
 * builds one RemoteViews from the widget layout. It sets tap targets, colors and visibility from
 * the cached WidgetsConfig and theme, then pushes the result to every placed instance of this
 * provider. The config drives the whole layout: trainers see a warning in place of the add button.
 * Basic members get a dimmed, disabled button, and their taps open the dashboard instead of adding
 * a calendar event.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setEnabled
import com.alremex.appWidgets.extensions.setImageAlpha
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetQuickAddSmallProvider : BaseWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Base handling runs first; updateWidget then looks up all instance ids itself, so the ids
        // passed in here are not used for the redraw.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
    }

    companion object {
        const val WIDGET_ACTION_PLUS = "com.alremex.fff.WIDGET_ACTION_PLUS"
        /**
         * Rebuilds every instance from scratch; because appConfig is called without reload, stored
         * config changes appear only after something has reloaded it.
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)

            val componentName =
                ComponentName(context, WidgetQuickAddSmallProvider::class.java)
            // This array is empty when no instance is placed, and then the final update changes
            // nothing.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            val views = RemoteViews(
                context.packageName,
                R.layout.widget_quick_add_small
            )

            // Must run before backgroundColor(true) below, which reads the config cached by this
            // call to pick the branded color.
            val config = WidgetsConfigProvider.appConfig(context)

            // Basic members get the dashboard deep link; everyone else gets the add-calendar link.
            val action =
                if (config.isBasicMember) WidgetsConfigProvider.Action.actionOpenDash
                else WidgetsConfigProvider.Action.actionAddCalendar

            // add actions
            views.setOnClickPendingIntent(
                R.id.widget_container,
                BaseWidgetProvider.pendingIntent(context, action)
            )
            // The icon gets the same intent as the container, so a tap on either one behaves the
            // same.
            views.setOnClickPendingIntent(
                R.id.widget_add_icon,
                BaseWidgetProvider.pendingIntent(context, action)
            )

            // set icon color
            views.setColorFilter(
                R.id.widget_background,
                WidgetsConfigProvider.backgroundColor(true)
            )
            views.setColorFilter(R.id.widget_add_icon, WidgetsConfigProvider.textColor())
            // tint the logo unless this is a CBFA build, which keeps its default color
            if (!WidgetsConfigProvider.cbfa()) {
                views.setColorFilter(
                    R.id.widget_logo_icon,
                    WidgetsConfigProvider.textColor()
                )
            }


            // set icon state & opacity
            views.setViewVisibility(
                R.id.widget_trainer_warning,
                if (config.isTrainer) View.VISIBLE else View.GONE
            )
            // The text is white on dark themes and secondary grey on light ones.
            views.setTextColor(
                R.id.widget_trainer_warning,
                WidgetsConfigProvider.warningTextColor()
            )


            // The add button and its container hide exactly when the trainer warning shows, so
            // only one of the two appears.
            views.setViewVisibility(
                R.id.widget_add_icon,
                if (config.isTrainer) View.GONE else View.VISIBLE
            )
            views.setViewVisibility(
                R.id.widget_add_icon_container,
                if (config.isTrainer) View.GONE else View.VISIBLE
            )
            views.setEnabled(
                R.id.widget_add_icon,
                !config.isBasicMember
            )
            // Alpha runs from 0 to 255, so basic members see the icon at 128, about half opacity,
            // and everyone else sees it fully opaque. The container stays clickable with the
            // dashboard intent.
            views.setImageAlpha(
                R.id.widget_add_icon,
                if (config.isBasicMember) 128
                else 255
            )

            // Sends the same views to all ids at once, so every instance looks identical.
            appWidgetManager.updateAppWidget(appWidgetIds, views)

        }
    }
}
