/*
 * Gives a named list type for DateBeanItem entries; every override just forwards to ArrayList,
 * leaving its behaviour unchanged.
 */
package com.rs.account.ben.bean

class DateBean : ArrayList<DateBeanItem>(){
    override val size: Int
        get() = super.size

    /**
     * Matching uses DateBeanItem's data-class equality, so all six fields must be equal.
     */
    override fun contains(element: DateBeanItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: DateBeanItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DateBeanItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DateBeanItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): DateBeanItem {
        return super.removeAt(index)
    }
}
