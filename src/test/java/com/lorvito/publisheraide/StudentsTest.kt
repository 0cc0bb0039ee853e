/*
 * Robolectric tests of the students screen, which is reached through bottom navigation and driven
 * by typing into its five edit fields and clicking its add, edit and delete buttons. Each step is
 * checked against the latest toast, the rows in DatabaseHelperj and the texts in the RecyclerView.
 * The last test uses AssignDatabase directly, with no screen involved.
 */
package com.lorvito.publisheraide

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorvito.publisheraide.TestSupport.context
import com.lorvito.publisheraide.TestSupport.idle
import com.lorvito.publisheraide.TestSupport.navigate
import com.lorvito.publisheraide.TestSupport.start
import database.AssignDatabase
import database.DatabaseHelperj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudentsTest {

    /**
     * Views are looked up inside the frame container on every call, so each helper sees whichever
     * screen is currently shown there.
     */
    private fun screen(activity: MainActivityBottomNavigate): View = activity.findViewById(R.id.frame)

    private fun fill(activity: MainActivityBottomNavigate, vararg values: String) {
        // zip stops at the shorter list, so passing fewer values sets only the first fields and
        // leaves the rest as they were; the fifth field holds the row id.
        listOf(R.id.stdedit1, R.id.stdedit2, R.id.stdedit3, R.id.stdedit4, R.id.stdedit5).zip(values)
                .forEach { (id, value) -> screen(activity).findViewById<EditText>(id).setText(value) }
    }

    private fun click(activity: MainActivityBottomNavigate, id: Int) {
        screen(activity).findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Each stored row is flattened to "id name location gender notes", so one equality check
     * covers every column.
     */
    private fun stored() = DatabaseHelperj(context).getAllBeneficiary().map { "${it.id} ${it.name} ${it.location} ${it.gender} ${it.notes}" }

    private fun rows(activity: MainActivityBottomNavigate): List<String> {
        val list = screen(activity).findViewById<RecyclerView>(R.id.recyclerViewStudent)
        // Only children the RecyclerView has laid out are counted, so rows scrolled out of view
        // are missing from this list.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun studentsAreAddedTappedEditedAndDeleted() {
        val activity = start()
        navigate(activity, R.id.navigation_students)
        // With four values the id field stays empty; empty notes are refused with a toast and
        // nothing is stored.
        fill(activity, "Anna", "Town", "female", "")
        click(activity, R.id.btnAddData)
        assertEquals("Please enter Notes", ShadowToast.getTextOfLatestToast())
        assertTrue(stored().isEmpty())

        fill(activity, "Anna", "Town", "female", "John 3")
        click(activity, R.id.btnAddData)
        fill(activity, "Ben", "Village", "male", "Mark 1")
        click(activity, R.id.btnAddData)
        // Ids are handed out from 1 in the order of insertion.
        assertEquals(listOf("1 Anna Town female John 3", "2 Ben Village male Mark 1"), stored())
        assertTrue(DatabaseHelperj(context).checkExists("Ben"))
        // Rows read "id. name (location, gender): notes"; after row 1 is deleted, the remaining
        // row still starts with "2.", so the number is the stored id, not the position.
        assertEquals(listOf("1. Anna (Town, female): John 3", "2. Ben (Village, male): Mark 1"), rows(activity))

        // Tapping the second row copies its four values and its id into the five fields.
        screen(activity).findViewById<RecyclerView>(R.id.recyclerViewStudent).getChildAt(1).performClick()
        idle()
        assertEquals(listOf("Ben", "Village", "male", "Mark 1", "2"), listOf(R.id.stdedit1, R.id.stdedit2, R.id.stdedit3,
                R.id.stdedit4, R.id.stdedit5).map { screen(activity).findViewById<EditText>(it).text.toString() })

        // Only the name is cleared; the id from the tap stays in the fifth field, so the edit
        // targets row 2.
        fill(activity, "")
        click(activity, R.id.btnEditData)
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast())
        fill(activity, "Benjamin")
        click(activity, R.id.btnEditData)
        assertEquals(listOf("1 Anna Town female John 3", "2 Benjamin Village male Mark 1"), stored())
        assertEquals(2, rows(activity).size)

        // Delete reads the id from the fifth field; the other fields are blanked.
        fill(activity, "", "", "", "", "1")
        click(activity, R.id.btnDeleteData)
        assertEquals(listOf("2 Benjamin Village male Mark 1"), stored())
        assertEquals(listOf("2. Benjamin (Village, male): Mark 1"), rows(activity))
    }

    @Test
    fun deleteAfterAnEarlierDeleteInALongList() {
        val activity = start()
        navigate(activity, R.id.navigation_students)
        (1..8).forEach {
            fill(activity, "S$it", "Town", "male", "Notes")
            click(activity, R.id.btnAddData)
        }
        // Deleting id 1 leaves ids 2 to 8, so id 8 sits at position 6, which is scrolled into view
        // before its row is searched for.
        fill(activity, "", "", "", "", "1")
        click(activity, R.id.btnDeleteData)
        val list = screen(activity).findViewById<RecyclerView>(R.id.recyclerViewStudent)
        list.scrollToPosition(6)
        idle()
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text.startsWith("8.") }.performClick()
        idle()
        // The reset makes the next assertion see only the toast from this delete.
        ShadowToast.reset()
        click(activity, R.id.btnDeleteData)
        assertEquals("Data deleted", ShadowToast.getTextOfLatestToast())
        assertEquals((2..7).map { "$it S$it Town male Notes" }, stored())
        // After a delete the name field is expected to be empty again.
        assertEquals("", screen(activity).findViewById<EditText>(R.id.stdedit1).text.toString())
    }

    @Test
    fun assignmentsAreStoredChangedAndDeleted() {
        val assignments = AssignDatabase(context)
        assignments.insertData("Anna", "Ben", "2026-12-03", "5", "Reading", "Main hall")
        assignments.insertData("Carl", "Dora", "2026-12-10", "7", "Talk", "Second hall")
        // updatedata replaces every value of the row with id 2.
        assignments.updatedata(2, "Carl", "Eve", "2026-12-17", "8", "Talk", "Main hall")
        val rows = ArrayList<String>()
        // Columns 0 to 6 are the id followed by the six values, in the order insertData takes
        // them.
        assignments.getAllData().use { while (it.moveToNext()) rows.add((0..6).joinToString(" ") { i -> it.getString(i) }) }
        assertEquals(listOf("1 Anna Ben 2026-12-03 5 Reading Main hall", "2 Carl Eve 2026-12-17 8 Talk Main hall"), rows)

        assignments.deleteData(1)
        // After ids 1 and 2 were given out and row 1 deleted, getMaxID is expected to return 3.
        assertEquals(3, assignments.getMaxID())
        // A new AssignDatabase instance sees the row, so the data is persisted and not held in the
        // first object.
        assertTrue(AssignDatabase(context).checkExists("Carl"))
        assertFalse(assignments.checkExists("Anna"))
    }
}
