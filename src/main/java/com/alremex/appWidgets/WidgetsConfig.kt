package com.alremex.appWidgets

/**
 * The app's stored widget config, parsed by Gson. A key absent from the JSON keeps its default, so
 * an absent config grants no more than a basic member has.
 */
class WidgetsConfig(
    val appType: String? = null,
    val isBasicMember: Boolean = true,
    val isTrainer: Boolean = false
)
