/*
 * Keeps a few numeric settings in a private text file of key:value lines in the app's files
 * directory, through a singleton that prepare must give a Context before any other member is used.
 * Each read reloads settingsFile from the file, so the map is only a working copy. deleteCredit
 * reloads the map, removes a key and writes the whole map back with saveSettings.
 */
package com.lorvito.publisheraide.borrows

import android.annotation.SuppressLint
import android.content.Context

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Calendar

@SuppressLint("StaticFieldLeak")
object Settings {
    lateinit var context: Context

    val settingsFile = HashMap<String, Any?>()
    val filename = "settings"
    /**
     * Created once with the object, and get does not move it forward, so lastSeptemberYear
     * reflects the time Settings was first used.
     */
    val cal = Calendar.getInstance()!!

    val lastSeptemberYear: Int get() {
        val month = cal.get(Calendar.MONTH)
        val year = cal.get(Calendar.YEAR)

        // From September on this is the current year; in March it is the previous year.
        return if (month > Calendar.AUGUST) {
            year
        } else {
            year - 1
        }
    }

    @Deprecated("")
    val goal: Int
        get() {
            loadSettings()

            return if (settingsFile.containsKey("ziel")) {
                // A missing key gives 0; a stored value that is not an integer throws
                // NumberFormatException.
                settingsFile["ziel"].toString().toInt()
            } else {
                0
            }
        }

    fun prepare(c: Context) {
        context = c
    }

    @Deprecated("")
    fun getCredit(dienstjahr: Int): Int {
        loadSettings()
        // Keys join "gutschrift" and the year; for example, getCredit(2023) reads
        // "gutschrift2023".
        return if (settingsFile.containsKey("gutschrift" + dienstjahr)) {
            settingsFile["gutschrift" + dienstjahr].toString().toInt()
        } else 0
    }

    /**
     * Removes the stored credit, so getCredit returns 0 again
     */
    @Deprecated("")
    fun deleteCredit(dienstjahr: Int) {
        // Reloading first makes the save write what the file holds now, minus this key.
        loadSettings()
        settingsFile.remove("gutschrift" + dienstjahr)

        saveSettings()
    }

    private fun loadSettings() {
        settingsFile.clear()
        try {
            if (File(context.filesDir.absolutePath + "/" + filename).exists()) {
                try {
                    val inputStream: FileInputStream = context.openFileInput(filename)
                    val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
                    val bufferedReader = BufferedReader(inputStreamReader)

                    var line: String? = bufferedReader.readLine()

                    while (line != null) {
                        try {
                            // The key is the text before the first ':' and the value is the text
                            // up to the next one, so "ziel:5:x" stores ziel = 5. A line without
                            // ':' throws and is skipped.
                            settingsFile[line.split(":")[0]] = line.split(":")[1]
                        } catch (ex: Exception) {
                        }

                        line = bufferedReader.readLine()
                    }

                    bufferedReader.close()
                    inputStreamReader.close()
                    inputStream.close()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: NullPointerException) {

        }

    }

    private fun saveSettings() {
        try {
            // MODE_PRIVATE replaces the file, and every non-null entry is written back as a
            // key:value line in the form loadSettings reads.
            val fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)

            val toSave = ArrayList<String>()

            settingsFile.keys.forEach {
                if (settingsFile[it] != null) {
                    toSave.add(it)
                }
            }

            toSave.forEach {
                fileOutputStream.write((it + ":" + settingsFile[it] + "\n").toByteArray())
            }

            fileOutputStream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Afterwards, loads find no file and leave the map empty, so goal and getCredit return 0.
     */
    fun deleteFile() {
        val file = File(context.filesDir.absolutePath + "/" + filename)
        if (file.exists()) {
            file.delete()
        }
    }
}
