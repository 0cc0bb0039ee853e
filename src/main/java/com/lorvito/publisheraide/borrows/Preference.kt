/*
 * Reads and writes app settings in the default SharedPreferences, each under a fixed key with a
 * fallback default when the key is unset. Every setter goes through one shared editor and commits
 * before returning. The pioneer, color and language keys are only read here.
 */
package com.lorvito.publisheraide.borrows

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.Locale

@Suppress("DEPRECATION")
class Preference (context: Context) {

    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Created once and reused by all setters; each setter puts one value and then calls commit,
     * which writes synchronously on the calling thread.
     */
    @SuppressLint("CommitPrefEdits") val editor = preferences.edit()

    fun isPioneer() : Boolean {

        return preferences.getBoolean("key_pioneer_mode", false)

    }

    fun getMaxMonthView() : Int {

        // Returns six months when nothing has been stored.
        return preferences.getInt("key_max_month", 6)

    }

    fun setMaxMonthView(months: Int) {
        editor.putInt("key_max_month", months)
        editor.commit()
    }

    fun getColorFunction() : Boolean {

        return preferences.getBoolean("key_average_color", true)

    }

    fun getLanguage() : String {

        // An unset key yields the empty default, which getLanguageShort sends to its else branch.
        return preferences.getString("key_language", "")!!
    }

    fun getLanguageShort() : String {

        // Maps a stored display name to a two-letter code, so "Deutsch" gives "de". Any unmatched
        // or unset name falls back to the device locale.
        return when (getLanguage()) {
            "English" -> {
                "en"
            }
            "Magyar (Hungarian)" -> {
                "hu"
            }
            "Twi" -> {
                "tw"
            }
            "Español" -> {
                "es"
            }
            "русский (Russian)" -> {
                "ru"
            }
            "Português do Brasil" -> {
                "pt"
            }
            "Română" -> {
                "ro"
            }
            "Français" -> {
                "fr"
            }
            "Deutsch" -> {
                "de"
            }
            else -> {
                // Locale.getDefault().language gives the default locale's language code, so a
                // device set to Italian yields "it".
                val locales = Locale.getDefault()
                locales.language
            }

        }
    }

    fun getStartTime() : Long {

        // Returns 0 when no start time has been stored.
        return preferences.getLong("start_time", 0)

    }

    fun setStartTime(time: Long) {
        editor.putLong("start_time", time)
        editor.commit()
    }

    fun isTimerRunning() : Boolean {

        return preferences.getBoolean("is_timer_running", false)

    }

    fun setTimerRunning(boolean: Boolean) {
        editor.putBoolean("is_timer_running", boolean)
        editor.commit()
    }

    fun getGoal() : Int {

        return preferences.getInt("goal", 0)

    }

    fun setGoal(goal: Int) {
        editor.putInt("goal", goal)
        editor.commit()
    }

    fun getFirstStart() : Boolean {

        // Reads false until setFirstStart stores a value.
        return preferences.getBoolean("first_start", false)

    }

    fun setFirstStart(boolean: Boolean) {
        editor.putBoolean("first_start", boolean)
        editor.commit()
    }

    fun getGoogleDrive() : Boolean {

        return preferences.getBoolean("google_drive", false)

    }

    fun setGoogleDrive(boolean: Boolean) {
        editor.putBoolean("google_drive", boolean)
        editor.commit()
    }

    fun getMobileData() : Boolean {

        return preferences.getBoolean("mobile_data", false)

    }

    fun setMobileData(boolean: Boolean) {
        editor.putBoolean("mobile_data", boolean)
        editor.commit()
    }



}
