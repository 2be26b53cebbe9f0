package app.main

import android.content.res.Configuration

/**
 * Dispatched by the main activity when its configuration changes.
 */
class ConfigurationChangeEvent(val configuration: Configuration)
