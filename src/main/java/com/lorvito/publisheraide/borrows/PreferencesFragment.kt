/*
 * Runs the settings screen. It inflates the preference entries from R.xml.settings and wires click
 * and change listeners to them, reading and writing stored values through the app's own Preference
 * wrapper. Export and import first pass through isStoragePermissionGranted. When that returns
 * false, the system permission dialog answers in onRequestPermissionsResult, which calls the same
 * action again. The fragment also listens for SharedPreferences changes: it refreshes the month
 * summary and, when the language key changes, applies the new locale and restarts the main
 * activity. That listener is registered in onCreate and onResume and removed in onPause.
 */
package com.lorvito.publisheraide.borrows

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceFragment
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.widget.NumberPicker
import android.widget.Toast
import com.lorvito.publisheraide.MainActivityBottomNavigate
import com.lorvito.publisheraide.R
import java.io.File
import java.util.Locale

/**
 * This Class runs the Screen that contains different Settings
 */
class PreferencesFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The app's own Preference class from this package, not android.preference.Preference. It is
     * built in onCreate and used to read and write the language and month-count settings.
     */
    lateinit var preference: Preference
    /**
     * These entries are assigned in onCreate by key, so every key looked up there must exist in
     * R.xml.settings.
     */
    lateinit var export: android.preference.Preference
    lateinit var language: android.preference.Preference
    lateinit var about_me: android.preference.Preference
    lateinit var pref_import: android.preference.Preference
    lateinit var legal: android.preference.Preference
    lateinit var version: android.preference.Preference
    lateinit var month_display: android.preference.Preference
    lateinit var licences: android.preference.Preference

    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findPreference call, because those lookups search the hierarchy
        // inflated here.
        addPreferencesFromResource(R.xml.settings)
        preference = Preference(activity.applicationContext)

        // Locate Settings elements
        version = findPreference("key_version")
        about_me = findPreference("key_about_me")
        export = findPreference("key_export")
        pref_import = findPreference("key_import")
        legal = findPreference("key_legal")
        month_display = findPreference("key_max_month")
        language = findPreference("key_language")
        licences = findPreference("key_licences")

        // This shows the stored language when the screen opens. The change listener below keeps
        // the summary current afterwards.
        language.summary = preference.getLanguage()
        language.onPreferenceChangeListener = object : android.preference.Preference.OnPreferenceChangeListener {
            /**
             * Show the newly chosen Language as summary of the Settings element
             */
            override fun onPreferenceChange(preference: android.preference.Preference, newValue: Any): Boolean {
                language.summary = newValue.toString()
                // Returning true lets the framework persist the new value. That persisted write is
                // what fires onSharedPreferenceChanged and applies the locale.
                return true
            }
        }
        val packageManager = activity.packageManager
        // Flags 0 asks for the basic package info only; just versionName is read from it.
        version.summary = packageManager.getPackageInfo(activity.packageName, 0).versionName

        about_me.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Show an Alert Window with information about the Author of this App
             */
            override fun onPreferenceClick(preference: android.preference.Preference): Boolean {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.about_me))
                builder.setView(R.layout.about_me_layout)
                // A null click listener means OK only closes the dialog.
                builder.setPositiveButton(R.string.ok, null).show()
                return true
            }
        }
        export.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Start the Data export
             */
            override fun onPreferenceClick(preference: android.preference.Preference): Boolean {
                export()
                return true
            }
        }
        pref_import.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Start the Data Import
             */
            override fun onPreferenceClick(preference: android.preference.Preference): Boolean {
                _import()
                return true
            }
        }
        legal.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Show an Alert Window with the ATAs
             */
            override fun onPreferenceClick(preference: android.preference.Preference): Boolean {
                Dialog.alert(R.string.agb, R.string.mit_licence, activity).show()
                return true
            }
        }
        licences.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Show an Alert Window with information about the Licences of this App
             */
            override fun onPreferenceClick(preference: android.preference.Preference): Boolean {
                Dialog.alert(activity.getString(R.string.licences), activity.getString(R.string.appIntroLicence), activity).show()
                return true
            }
        }

        // The summary is set from the stored count here and rewritten in onSharedPreferenceChanged
        // whenever any shared preference changes.
        month_display.summary= preference.getMaxMonthView().toString()
        month_display.onPreferenceClickListener = object : android.preference.Preference.OnPreferenceClickListener {
            /**
             * Set the amount of Month that we show in different Lists
             */
            override fun onPreferenceClick(preference: android.preference.Preference?): Boolean {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                val inflater = activity.layoutInflater
                val dialogView = inflater.inflate(R.layout.select_monthview, null)
                builder.setView(dialogView)
                val picker = dialogView.findViewById<NumberPicker>(R.id.numberPicker)
                // The range is set before the value because NumberPicker clamps its value to the
                // range. For example, a stored count of 30 would appear as 24, and setting the
                // value while the range was still 0..0 would leave it at 0.
                picker.maxValue = 24
                picker.minValue = 1
                picker.value=this@PreferencesFragment.preference.getMaxMonthView()
                builder.setTitle(getString(R.string.month_count))
                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // picker.value is read when OK is pressed, so it holds the number the user
                        // scrolled to, always within 1..24.
                        this@PreferencesFragment.preference.setMaxMonthView(picker.value)
                    }
                })
                // Cancel closes the dialog without writing, so the stored count stays unchanged.
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
                return true
            }
        }

        // onPause removes this registration and onResume adds it back, so change events are
        // handled only while the screen is visible.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Back from the Request to give the App Permissions
     * Performs the action the app was doing before
     */
    @RequiresApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The codes 100 and 101 match those passed to isStoragePermissionGranted by export() and
        // _import(). The action runs again only when the permission was granted; a refusal ends it
        // without asking again.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) return
        // Only one permission is ever requested, so the first grant result is enough. An empty
        // array from an interrupted request gives null and returns above. Codes other than 100 and
        // 101 do nothing.
        if (requestCode == 100) {
            export()
        } else if (requestCode == 101) {
            _import()
        }

    }

    /**
     * Changes the current Language of the App to the provided language
     *
     * @param lang language to set in a language string format like en, fr, de
     */
    fun setLocale(lang: String) {
        val activity = activity
        val resources = activity.baseContext.resources
        val config = resources.configuration
        // This changes the Configuration object taken from the base context's resources, and
        // updateConfiguration then pushes it into those resources.
        config.locale = Locale(lang)
        activity.baseContext.resources.updateConfiguration(config, activity.baseContext.resources.displayMetrics)
        // Already-built views keep their old text. Starting the main activity with CLEAR_TOP (and
        // without SINGLE_TOP) finishes the existing instance and any activities above it, then
        // creates a fresh one that loads strings in the new locale.
        val refresh = Intent(activity.applicationContext, MainActivityBottomNavigate::class.java)
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(refresh)
    }


    /**
     * Exports the Database to the External Storage
     */
    @RequiresApi(23)
    private fun export() {
        // When permission is missing, the request is started and nothing is exported now. Once the
        // grant arrives, onRequestPermissionsResult with code 100 calls export again.
        if (isStoragePermissionGranted(100)) {
            // Backup.export returns a file name, which the toast shows in parentheses after the
            // confirmation text.
            val filename = Backup.export()
            Toast.makeText(activity.applicationContext, getString(R.string.exported_data) + " (" + filename + ")", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Imports Data to the Database from the External Storage
     */
    @RequiresApi(23)
    private fun _import() {
        if (isStoragePermissionGranted(101)) {
            val backups: MutableList<String>
            // Backups are looked for only directly in this folder at the root of external storage.
            // A missing folder gives an empty list, and the dialog then shows only Cancel.
            val file = Environment.getExternalStorageDirectory().toString() + "/Publisher Aide"
            backups = if (File(file).exists()) {
                // Only names ending in .fsa-backup are kept. They are bare names, not paths, and
                // are what Backup.importDB later receives.
                File(file).listFiles().filter { it.name.endsWith(".fsa-backup") }.map { it.name }.toMutableList()
            } else {
                ArrayList()
            }
            val builder = AlertDialog.Builder(activity)
            builder.setItems(backups.toTypedArray(), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // The tapped index i matches backups because the dialog items were built from
                    // this same list in the same order.
                    Backup.importDB(backups.get(i))
                    // After the import, the main activity is started and this one is finished, so
                    // the screens rebuild from the imported data.
                    val refresh = Intent(activity.applicationContext, MainActivityBottomNavigate::class.java)
                    startActivity(refresh)
                    activity.finish()
                }
            })
            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }
    }

    @RequiresApi(23)
    private fun isStoragePermissionGranted(code: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            // One check on WRITE_EXTERNAL_STORAGE covers both export and import.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // The request is asynchronous. Returning false makes the caller skip its work, and
                // the code comes back in onRequestPermissionsResult to choose which action to
                // rerun.
                requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        code)
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true
        }
    }

    /**
     * Set the Language if the User changes it in the Settings window
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // This runs for every changed key, so the month summary is refreshed even when another
        // setting changed.
        month_display.summary= preference.getMaxMonthView().toString()
        if (key == "key_language") {
            // getLanguageShort supplies the short code that setLocale expects. Changing the
            // language therefore restarts the main activity.
            setLocale(preference.getLanguageShort())
        }
    }

    override fun onResume() {
        super.onResume()
        // This restores the registration removed in onPause when the screen becomes visible again.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here stops locale restarts and summary updates while the screen is not in
        // the foreground.
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }
}
