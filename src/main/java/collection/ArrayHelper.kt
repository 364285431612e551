/*
 * Provides shared empty arrays and a binary search over the first size entries of an ascending
 * IntArray.
 */
package collection

object ArrayHelper {
    val EMPTY_INT_ARRAY: IntArray = intArrayOf()
    val EMPTY_OBJECT_ARRAY = arrayOfNulls<Any?>(0)

    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal > value) {
                hi = mid - 1
            } else {
                return mid // value found
            }
        }
        // A missing value gives the inverse of its insertion point, e.g. 5 in [1,3,7] ends with
        // lo=2, returning -3.
        return lo.inv() // value not present
    }
}
