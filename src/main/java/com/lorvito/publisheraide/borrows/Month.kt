/*
 * Names zero-based month numbers that match Calendar.MONTH, and lists the (month, year) pairs of
 * the service year from September up to now.
 */
package com.lorvito.publisheraide.borrows

import java.util.ArrayList
import java.util.Calendar

object Month {
    val JANUARY = 0
    val FEBRUARY = 1
    val MARCH = 2
    val APRIL = 3
    val MAY = 4
    val JUNE = 5
    val JULY = 6
    val AUGUST = 7
    val SEPTEMBER = 8
    val OCTOBER = 9
    val NOVEMBER = 10
    val DECEMBER = 11

    /**
     * Before September the list spans the previous year's September to December, then January to
     * now: current month 1 gives months 8 through 11 of last year, then 0 and 1 of this year, in
     * order.
     */
    fun getAllMonthThisYear(): ArrayList<Pair<Int, Int>> {
        var i = 0
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentYear = calendar.get(Calendar.YEAR)
        val list = ArrayList<Pair<Int, Int>>()
        if (currentMonth < SEPTEMBER) {
            i = SEPTEMBER
            while (i <= DECEMBER) {
                list.add(Pair(i, currentYear - 1))
                i++
            }
            i = JANUARY
            while (i <= currentMonth) {
                list.add(Pair(i, currentYear))
                i++
            }
        } else {
            i = SEPTEMBER
            while (i <= currentMonth) {
                list.add(Pair(i, currentYear))
                i++
            }
        }

        return list
    }
}
