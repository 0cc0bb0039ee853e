/*
 * Copies the app's SQLite database file between internal app data and a "Publisher Aide" folder on
 * external storage, using file channels. export saves a copy named after today's date and returns
 * its path relative to external storage; importDB overwrites the live database with a named file
 * from that folder. Both skip the copy when external storage is not writable.
 */
package com.lorvito.publisheraide.borrows

import android.os.Environment

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar

object Backup {

    fun export():String {

        // Build date string, e.g. 2010-2-8
        val date = "${Calendar.getInstance().get(Calendar.YEAR)}-${Calendar.getInstance().get(Calendar.MONTH) + 1}-${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}"

        // Set backup filename
        val backupDBPath = "/Publisher Aide/$date.fsa-backup"

        // Backup database
        val sd = Environment.getExternalStorageDirectory()
        val data = Environment.getDataDirectory()

        if (sd.canWrite()) {

            val currentPath = sd.toString() + "/Publisher Aide"
            val currentDB = File(data, "//data//com.lorvito.publisheraide//databases//database.db")
            val backupDB = File(sd, backupDBPath)

            val directory = File(currentPath)
            if (!directory.exists()) {
                // The folder must exist before FileOutputStream can create the backup file inside
                // it.
                directory.mkdirs()
            }

            // transferFrom copies src.size() bytes from position 0, and use closes both channels
            // even if the copy throws.
            FileInputStream(currentDB).channel.use { src ->
                FileOutputStream(backupDB).channel.use { dst ->
                    dst.transferFrom(src, 0, src.size())
                }
            }
        }

        // The path is returned whether or not the copy ran.
        return backupDBPath
    }

    fun importDB(filename:String) {
        // Replace database

        val sd = Environment.getExternalStorageDirectory()
        val data = Environment.getDataDirectory()

        if (sd.canWrite()) {
            val backupDBPath = "/Publisher Aide/$filename"

            val currentDB = File(data, "//data//com.lorvito.publisheraide//databases//database.db")
            val backupDB = File(sd, backupDBPath)

            // Opening FileOutputStream truncates the current database file before the backup bytes
            // are written into it.
            FileInputStream(backupDB).channel.use { src ->
                FileOutputStream(currentDB).channel.use { dst -> dst.transferFrom(src, 0, src.size()) }
            }
        }
    }
}
