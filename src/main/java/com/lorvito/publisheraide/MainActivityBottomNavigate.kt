package com.lorvito.publisheraide

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.lorvito.publisheraide.borrows.CreditsDatabase
import com.lorvito.publisheraide.borrows.Files
import com.lorvito.publisheraide.borrows.HomeFragment
import com.lorvito.publisheraide.borrows.IntroActivity
import com.lorvito.publisheraide.borrows.Preference
import com.lorvito.publisheraide.borrows.PreferencesFragment
import com.lorvito.publisheraide.borrows.ReportEntryDatabase
import com.lorvito.publisheraide.borrows.ReportFragment
import com.lorvito.publisheraide.borrows.SendDialog
import com.lorvito.publisheraide.borrows.Settings

/**
 * The launcher: a toolbar as action bar, the current screen in R.id.frame and a bottom navigation
 * between Home, Reports, Students and Settings.
 */
class MainActivityBottomNavigate : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bottom_navigate)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Settings and Files keep the context statically; both must be prepared before the old
        // data is moved into the database.
        Settings.prepare(applicationContext)
        Files.prepare(resources, applicationContext)
        val reports = ReportEntryDatabase(this)
        reports.importFromFiles()
        reports.close()
        val credits = CreditsDatabase(this)
        credits.importFromSettings()
        credits.close()

        if (!Preference(this).getFirstStart()) {
            startActivity(Intent(this, IntroActivity::class.java))
        }

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener {
            show(it.itemId)
            true
        }
        if (savedInstanceState == null) {
            show(R.id.navigation_home)
        }
    }

    /**
     * The settings screen is a framework fragment, the others are support fragments: whichever
     * manager does not show the chosen screen gives up the frame.
     */
    @Suppress("DEPRECATION")
    private fun show(itemId: Int) {
        // Home and Reports set their own subtitle; Students and Settings have none.
        supportActionBar?.subtitle = null
        fragmentManager.findFragmentById(R.id.frame)?.let {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        val fragment: Fragment? = when (itemId) {
            R.id.navigation_reports -> ReportFragment()
            R.id.navigation_students -> StudentsFragment.newInstance()
            R.id.navigation_settings -> null
            else -> HomeFragment()
        }
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
        } else {
            supportFragmentManager.findFragmentById(R.id.frame)?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            fragmentManager.beginTransaction().replace(R.id.frame, PreferencesFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send) {
            SendDialog(this).show(supportFragmentManager, "")
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
