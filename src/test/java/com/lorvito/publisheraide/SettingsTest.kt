/*
 * Robolectric tests of the Settings screen, the framework PreferenceFragment that the main
 * activity's show() puts in the frame. Each test opens it through the bottom navigation and clicks
 * preferences by key. It then checks their dialogs, summaries and effects on the Home and Reports
 * screens. Before each test the app's data folder is linked under the device data directory, and
 * the backup tests use external storage.
 */
package com.lorvito.publisheraide

import android.Manifest
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.os.Environment
import android.preference.Preference
import android.preference.PreferenceFragment
import android.support.v4.view.ViewPager
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.lorvito.publisheraide.TestSupport.context
import com.lorvito.publisheraide.TestSupport.dialog
import com.lorvito.publisheraide.TestSupport.entry
import com.lorvito.publisheraide.TestSupport.idle
import com.lorvito.publisheraide.TestSupport.navigate
import com.lorvito.publisheraide.TestSupport.press
import com.lorvito.publisheraide.TestSupport.start
import com.lorvito.publisheraide.TestSupport.text
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Lays the device's data folder out where Backup looks for the database (README: ANDROID_DATA). */
    @Before
    fun linkDataFolder() {
        // The link makes the package path under Environment.getDataDirectory() lead to the data
        // folder Robolectric gives the context.
        val link = File(Environment.getDataDirectory(), "data/com.lorvito.publisheraide").toPath()
        java.nio.file.Files.createDirectories(link.parent)
        // createSymbolicLink throws if the link already exists, so an earlier one is deleted
        // first.
        java.nio.file.Files.deleteIfExists(link)
        java.nio.file.Files.createSymbolicLink(link, context.dataDir.toPath())
    }

    private fun settings(activity: MainActivityBottomNavigate): PreferenceFragment {
        navigate(activity, R.id.navigation_settings)
        // The settings fragment is held by the framework fragment manager, not the support one, so
        // it is looked up there.
        @Suppress("DEPRECATION")
        return activity.fragmentManager.findFragmentById(R.id.frame) as PreferenceFragment
    }

    @Suppress("DEPRECATION")
    private fun click(fragment: PreferenceFragment, key: String): Preference {
        val preference = fragment.findPreference(key)
        // performClick needs the PreferenceScreen and runs the same handling as a tap; idling then
        // lets any dialog show.
        preference.performClick(fragment.preferenceScreen)
        idle()
        return preference
    }

    @Test
    fun settingsTakeEffect() {
        entry(0, hours = 1)
        entry(2, hours = 1)
        // The entries span five months; with the limit of 3 set below, the Reports pager shows
        // only 3 pages.
        entry(4, hours = 1)
        val activity = start()
        val fragment = settings(activity)
        assertEquals("1.0", fragment.findPreference("key_version").summary)

        // Turning pioneer mode on is what later gives Home two children in its content group.
        click(fragment, "key_pioneer_mode")
        val monthCount = click(fragment, "key_max_month")
        dialog().findViewById<NumberPicker>(R.id.numberPicker).value = 3
        press(dialog(), BUTTON_POSITIVE)
        assertEquals("3", monthCount.summary)

        navigate(activity, R.id.navigation_home)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.contentGroup).childCount)
        navigate(activity, R.id.navigation_reports)
        assertEquals(3, activity.findViewById<ViewPager>(R.id.pager).adapter!!.count)
    }

    @Test
    fun languageRestartsTheAppInThatLocale() {
        val activity = start()
        click(settings(activity), "key_language")
        val languages = ShadowAlertDialog.getLatestAlertDialog()
        // The item is picked by the index of Deutsch in the languages array, so the array's order
        // does not matter.
        shadowOf(languages).clickOnItem(context.resources.getStringArray(R.array.languages).indexOf("Deutsch"))
        idle()
        assertEquals(MainActivityBottomNavigate::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("de", activity.baseContext.resources.configuration.locale.language)
    }

    @Test
    fun aboutLegalAndLicencesOpenTheirDialogs() {
        val fragment = settings(start())
        val shown = listOf("key_about_me", "key_legal", "key_licences").map {
            click(fragment, it)
            // Each dialog is dismissed before the next click so the next lookup finds the new one.
            dialog().also { d -> assertTrue(d.isShowing); d.dismiss() }
        }
        assertEquals(3, shown.toSet().size)
    }

    @Test
    fun exportedBackupIsImportedAgain() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        entry(0, hours = 7)
        val activity = start()
        val fragment = settings(activity)
        click(fragment, "key_export")
        val cal = Calendar.getInstance()
        // The name is year-month-day without zero padding, with the month plus 1 because Calendar
        // months count from 0; the 7th of March gives year-3-7.
        val backup = File(Environment.getExternalStorageDirectory(),
                "Publisher Aide/${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-${cal.get(Calendar.DAY_OF_MONTH)}.fsa-backup")
        // The backup is a byte-for-byte copy of the database file.
        assertArrayEquals(context.getDatabasePath("database.db").readBytes(), backup.readBytes())

        // This entry is added after the export, so the import below must drop these 5 hours.
        entry(0, hours = 5)
        click(fragment, "key_import")
        val list = (dialog() as android.support.v7.app.AlertDialog).listView
        assertEquals(backup.name, list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        idle()
        assertTrue(activity.isFinishing)
        // Import finishes the activity and starts the main activity anew; a fresh start shows only
        // the 7 backed-up hours.
        assertEquals(MainActivityBottomNavigate::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("7", text(start().findViewById(R.id.frame), R.id.hoursValue))
    }

    @Test
    fun exportWithoutPermissionAsksAndWritesNothing() {
        val activity = start()
        val fragment = settings(activity)
        click(fragment, "key_export")
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // A denied answer must start nothing further and create no backup folder.
        fragment.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(File(Environment.getExternalStorageDirectory(), "Publisher Aide").exists())
    }
}
