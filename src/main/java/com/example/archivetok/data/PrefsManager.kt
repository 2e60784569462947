/*
 * Reads and writes the user's playback and colour settings, each property going straight to one
 * private preferences file on every access.
 */
package com.example.archivetok.data

import android.content.Context

/**
 * The settings, kept in SharedPreferences so they last across restarts. Colour keys are "default"
 * or a "#RRGGBB" code.
 */
class PrefsManager(context: Context) {

    private val prefs = context.getSharedPreferences("archive_tok_settings", Context.MODE_PRIVATE)

    /**
     * Setters use apply(), which updates the in-memory values at once and writes the file in the
     * background.
     */
    var backgroundPlayEnabled: Boolean
        get() = prefs.getBoolean("background_play", false)
        set(value) = prefs.edit().putBoolean("background_play", value).apply()

    /**
     * getString is nullable in its signature, so the elvis fallback keeps the property non-null.
     */
    var themeColor: String
        get() = prefs.getString("theme_color", DEFAULT) ?: DEFAULT
        set(value) = prefs.edit().putString("theme_color", value).apply()

    var buttonColor: String
        get() = prefs.getString("button_color", DEFAULT) ?: DEFAULT
        set(value) = prefs.edit().putString("button_color", value).apply()

    var matchThemeColor: Boolean
        get() = prefs.getBoolean("match_theme_color", false)
        set(value) = prefs.edit().putBoolean("match_theme_color", value).apply()

    /**
     * Read-only here; it reports DEFAULT until the key holds some other string.
     */
    val playbackLineStyle: String
        get() = prefs.getString("playback_line_style", DEFAULT) ?: DEFAULT

    companion object {
        const val DEFAULT = "default"
    }
}
