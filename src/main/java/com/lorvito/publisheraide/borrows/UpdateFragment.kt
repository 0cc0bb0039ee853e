/*
 * A contract for anything that can be told to refresh itself through update.
 */
package com.lorvito.publisheraide.borrows

interface UpdateFragment {
    fun update()
}
