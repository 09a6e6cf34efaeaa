/*
 * Gives widget providers a shared tap action that opens this app at a deep-link URI.
 */
package com.alremex.appWidgets.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri

abstract class BaseWidgetProvider : AppWidgetProvider() {

    /**
     * setPackage keeps the intent inside this app; Intent equality includes the data URI, so
     * actions sharing request code 0 still get separate PendingIntents.
     */
    companion object {
        /** Opens this app at the action's deep link. */
        fun pendingIntent(context: Context, action: String): PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                Intent(Intent.ACTION_VIEW, Uri.parse(action)).setPackage(context.packageName),
                PendingIntent.FLAG_IMMUTABLE
            )
    }
}
