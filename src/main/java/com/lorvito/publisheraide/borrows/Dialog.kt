/*
 * Builds preset dialogs for callers. The AlertDialog helpers return a Builder that is not yet
 * shown, so the caller can still change it and must call show(). bottomSheet returns a
 * BottomSheetDialog that already holds the given view. Each positive button runs the optional
 * callback, and each Cancel button only dismisses.
 */
package com.lorvito.publisheraide.borrows

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.view.View
import com.lorvito.publisheraide.R

object Dialog {
    /**
     * Takes string resource IDs. A null title or message skips its setter, so that part is left
     * out of the dialog.
     */
    fun alert(title: Int? = null, message: Int? = null, context: Context, func: (() -> Unit)? = null): AlertDialog.Builder {
        val dialog = AlertDialog
                .Builder(context)
                .setPositiveButton(R.string.ok) { _, _ ->
                    func?.invoke()
                }

        title?.let {
            dialog.setTitle(title)
        }

        message?.let {
            dialog.setMessage(message)
        }

        return dialog
    }

    fun confirm(title: Int? = null, message: Int? = null, context: Context, func: (() -> Unit)? = null): AlertDialog.Builder {
        val dialog = AlertDialog
                .Builder(context)
                .setPositiveButton(R.string.yes) { _, _ ->
                    func?.invoke()
                }.setNegativeButton(R.string.cancel, null)

        title?.let {
            dialog.setTitle(title)
        }

        message?.let {
            dialog.setMessage(message)
        }

        return dialog
    }

    /**
     * Unlike the resource overloads, this one passes nulls straight to setTitle and setMessage.
     */
    fun alert(title: String? = null, message: String? = null, context: Context, func: (() -> Unit)? = null): AlertDialog.Builder {
        val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> func?.invoke() }

        return dialog
    }

    /**
     * The callback gets no arguments, so it has to read any entered values from view itself.
     */
    fun withView(title: Int? = null, positiveButtonText: Int, view: View, context: Context, func: (() -> Unit)? = null): AlertDialog.Builder {
        val dialog = AlertDialog.Builder(context)
                .setPositiveButton(positiveButtonText) { _, _ -> func?.invoke() }
                .setNegativeButton(R.string.cancel, null)

        dialog.setView(view)
        title?.let {
            dialog.setTitle(title)
        }

        return dialog
    }

    /**
     * setContentView attaches view to the sheet, so the view must not already have a parent.
     */
    fun bottomSheet(view: View, context: Context): BottomSheetDialog {
        return BottomSheetDialog(context).apply { setContentView(view) }
    }
}
