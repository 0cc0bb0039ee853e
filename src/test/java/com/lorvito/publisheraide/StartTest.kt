/*
 * Robolectric tests of the launch path: the first start routes through the intro slides, and once
 * the intro is done a later start opens the home screen directly; a start also moves an old month
 * file and a credit from the settings file into the databases. Both tests go through
 * TestSupport.start, and the first one relies on the intro itself recording that it was finished.
 */
package com.lorvito.publisheraide

import android.support.v4.view.ViewPager
import com.lorvito.publisheraide.TestSupport.context
import com.lorvito.publisheraide.TestSupport.entries
import com.lorvito.publisheraide.TestSupport.start
import com.lorvito.publisheraide.borrows.CreditsDatabase
import com.lorvito.publisheraide.borrows.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsIntroAndDoneLeadsHome() {
        // Passing false writes no "first_start" preference, so the main activity starts the intro
        // instead of showing home.
        val first = start(introDone = false)
        val intent = shadowOf(first).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)

        val intro = Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
        val slides = intro.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(7, slides.adapter!!.count)
        // The adapter reports seven slides and indexes are zero-based, so item 6 is the last
        // slide, where the done button is clicked.
        slides.currentItem = 6
        TestSupport.idle()
        intro.findViewById<android.view.View>(R.id.done).performClick()
        assertTrue(intro.isFinishing)

        // This start also writes no preference, so no started activity shows that clicking done in
        // the intro stored the completion itself.
        val second = start(introDone = false)
        assertNull(shadowOf(second).nextStartedActivity)
        // The header is expected to read "Month " followed by the English month name and
        // four-digit year of today.
        val month = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().time)
        assertEquals("Month $month", TestSupport.text(second.window.decorView, R.id.dateView))
    }

    @Test
    fun startMovesOldMonthFilesAndCreditIntoTheDatabase() {
        val cal = Calendar.getInstance()
        // The file name uses Calendar's zero-based month while the dates inside use month + 1, so
        // in the fourth month the file ends in "-3" and its entries in ".4.".
        val monthFile = File(context.filesDir, "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}")
        // entry 2 lacks its return visits and is dropped; entry 3 was a hidden one with an hour in
        // its minutes, followed by an empty line
        monthFile.writeText("1-datum:2.${cal.get(Calendar.MONTH) + 1}.${cal.get(Calendar.YEAR)}\n1-stunden:3\n1-minuten:20\n" +
                "1-abgaben:4\n1-videos:1\n1-rb:2\n1-studien:1\n2-datum:3.1.2000\n2-stunden:9\n2-minuten:0\n2-abgaben:0\n" +
                "2-videos:0\n2-studien:0\n3-datum:4.${cal.get(Calendar.MONTH) + 1}.${cal.get(Calendar.YEAR)}\n3-stunden:0\n" +
                "3-minuten:75\n\n3-abgaben:0\n3-videos:0\n3-rb:0\n3-studien:0\n3-invisible:true\n")
        // September is month index 8, so from September on the year that started in September is
        // this one, otherwise last year; in March (index 2) it is year - 1.
        val september = if (cal.get(Calendar.MONTH) > 7) cal.get(Calendar.YEAR) else cal.get(Calendar.YEAR) - 1
        File(context.filesDir, "settings").writeText("gutschrift$september:12\n")

        start()

        // Destructuring takes the first two sorted entries; entry 2 was dropped, so these are the
        // visible entry on day 2 and the hidden one on day 4.
        val (moved, hidden) = entries().sortedBy { it.date }
        // The 75 stored minutes come out as 1 hour and 15 minutes.
        assertTrue(hidden.isInvisible && hidden.hours == 1 && hidden.minutes == 15 && !moved.isInvisible)
        assertEquals(listOf(3, 20, 4, 1, 2, 1), listOf(moved.hours, moved.minutes, moved.placements, moved.videos, moved.returnVisits, moved.studies))
        assertFalse(monthFile.exists())
        val credits = CreditsDatabase(context).getAll()
        // The credit stored under "gutschrift<september>" lands in the database with year
        // september + 1.
        assertEquals(listOf(12 to september + 1), credits.map { it.hours to it.year })
        assertFalse(File(context.filesDir, "settings").readText().contains("gutschrift"))
    }
}
