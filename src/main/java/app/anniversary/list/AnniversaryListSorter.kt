/*
 * Sorts the list in place as soon as the sorter is built, using bubble-sort rounds of two sweeps
 * each. Non-negative diffDays end up in front in ascending order, and negative ones go behind
 * them. Among the negatives, items with noExistNextLeapMonth false come before those with it true,
 * and each group is ascending.
 */
package app.anniversary.list

import my.frank.anniversary.model.AnniversaryListItem

class AnniversaryListSorter(items: MutableList<AnniversaryListItem>) {

    init {
        sortItems(items)
    }

    // Each round moves negative D-days behind the others and orders both groups ascending.
    fun sortItems(items: MutableList<AnniversaryListItem>) {
        // A list with fewer than two items gives an empty range, so nothing happens.
        for (count in 0 until items.size - 1) {
            for (i in 0 until items.size - 1 - count) {
                // For example, diffDays -3 followed by 2 is swapped so that 2 comes first. -1
                // (true) followed by -4 (false) is swapped because of the flag, even though -1 >
                // -4 does not apply across groups.
                val isNeedToSwap =
                    (items[i].diffDays < 0 && items[i + 1].diffDays >= 0)
                            ||
                            items[i].diffDays < 0
                            &&
                            items[i + 1].diffDays < 0
                            &&
                            ((items[i].noExistNextLeapMonth == items[i + 1].noExistNextLeapMonth &&
                                    items[i].diffDays > items[i + 1].diffDays)
                                    ||
                                    (items[i].noExistNextLeapMonth &&
                                            items[i + 1].noExistNextLeapMonth
                                            .not()))

                if (isNeedToSwap) {
                    val temp = items[i]
                    items[i] = items[i + 1]
                    items[i + 1] = temp
                }
            }

            for (i in 0 until items.size - 1 - count) {
                // This sweep skips pairs whose right item is negative, so it never pulls a
                // negative item in front of a non-negative one.
                if (items[i + 1].diffDays < 0)
                    continue

                val isNeedToSwap = items[i].diffDays > items[i + 1].diffDays

                if (isNeedToSwap) {
                    val temp = items[i]
                    items[i] = items[i + 1]
                    items[i + 1] = temp
                }
            }
        }
    }
}
