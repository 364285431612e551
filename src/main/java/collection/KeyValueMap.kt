package collection

/**
 * Keys and values are interleaved in one array, with key i at slot 2i and its value at 2i+1.
 * hashes is parallel to the entries and must stay sorted for binarySearch.
 */
class KeyValueMap(capacity: Int = 0) {
    private var hashes: IntArray = IntArray(0)
    private var array = arrayOfNulls<Any>(0)
    private var size = 0

    init {
        if (capacity == 0) {
            hashes = ArrayHelper.EMPTY_INT_ARRAY
            array = ArrayHelper.EMPTY_OBJECT_ARRAY
        } else {
            hashes = IntArray(capacity)
            // Two slots per entry, one key and one value.
            array = arrayOfNulls<Any>(capacity shl 1)
        }
        size = 0
    }

    fun containsKey2(key: Any?): Boolean {
        return this.indexOf(key) >= 0
    }

    fun get2(key: Any?): Any? {
        val index = this.indexOf(key)
        // null means either a missing key or a key mapped to null; containsKey2 tells them apart.
        return if (index >= 0) array[(index shl 1) + 1] else null
    }

    /**
     * Equal hashes form a contiguous run, and binarySearch may land anywhere in it. Therefore both
     * directions are scanned for an equal key.
     */
    protected fun indexOfHashed(key: Any, hash: Int): Int {
        val count = this.size
        if (count == 0) return -1
        val index = ArrayHelper.binarySearch(hashes, count, hash)
        // If the hash code wasn't found, then we have no entry for this key.
        if (index < 0) return index
        // If the key at the returned index matches, that's what we want.
        if (key == array[index shl 1]) return index
        // Search for a matching key after the index.
        var end: Int = index + 1
        while (end < count && hashes[end] == hash) {
            if (key == array[end shl 1]) return end
            end++
        }
        // Search for a matching key before the index.
        var i: Int = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (key == array[i shl 1]) return i
            i--
        }
        // Key not found -- return negative value indicating where a
        // new entry for this key should go.  We use the end of the
        // hash chain to reduce the number of array entries that will
        // need to be copied when inserting.
        return end.inv()
    }

    fun indexOf(key: Any?): Int {
        return if (key == null) this.indexOfNull() else this.indexOfHashed(key, key.hashCode())
    }

    /**
     * A null key is looked up under hash 0, so it shares a run with keys whose hashCode is 0. It
     * is matched by identity with null.
     */
    protected fun indexOfNull(): Int {
        val count = this.size
        if (count == 0) return -1
        val index = ArrayHelper.binarySearch(hashes, count, 0)
        // If the hash code wasn't found, then we have no entry for this key.
        if (index < 0) return index
        // If the key at the returned index matches, that's what we want.
        if (null == array[index shl 1]) return index
        // Search for a matching key after the index.
        var end: Int = index + 1
        while (end < count && hashes[end] == 0) {
            if (null == array[end shl 1]) return end
            end++
        }
        // Search for a matching key before the index.
        var i: Int = index - 1
        while (i >= 0 && hashes[i] == 0) {
            if (null == array[i shl 1]) return i
            i--
        }
        // Key not found -- return negative value indicating where a
        // new entry for this key should go.  We use the end of the
        // hash chain to reduce the number of array entries that will
        // need to be copied when inserting.
        return end.inv()
    }

    /**
     * Equality is by content, in any order, against another KeyValueMap or any Map. A null value
     * matches only if the other side also holds the key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        try {
            if (other is KeyValueMap) {
                if (this.size != other.size) {
                    return false
                }

                var i = 0
                while (i < this.size) {
                    val key = this.keyAt(i)
                    val mine = this.valueAt(i)
                    val theirs = other.get2(key)
                    if (mine == null) {
                        if (theirs != null || !other.containsKey2(key)) {
                            return false
                        }
                    } else if (mine != theirs) {
                        return false
                    }
                    i++
                }
            } else {
                if ((other !is Map<*, *>)) {
                    return false
                }
                val map = other as Map<*, *>
                if (this.size != map.size) {
                    return false
                }

                var i = 0
                while (i < this.size) {
                    val key = this.keyAt(i)
                    val mine = this.valueAt(i)
                    val theirs = map.get(key)
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false
                        }
                    } else if (mine != theirs) {
                        return false
                    }
                    i++
                }
            }
        } catch (_: NullPointerException) {
            return false
        } catch (_: ClassCastException) {
            return false
        }
        return true
    }

    val isEmpty: Boolean
        /** Returns true if the map contains no elements.  */
        get() = size <= 0

    fun keyAt(index: Int): Any? {
        return array[index shl 1]
    }

    fun valueAt(index: Int): Any? {
        return array[(index shl 1) + 1]
    }

    /**
     * Sums key hash XOR value hash per entry, so two instances with the same entries give the same
     * result whatever their order.
     */
    override fun hashCode(): Int {
        val hashes = this.hashes
        val array = this.array
        var result = 0
        var i = 0
        // v starts at 1 and steps by 2 to visit only value slots.
        var v = 1
        val s = this.size
        while (i < s) {
            val value = array[v]
            result += hashes[i].xor(value?.hashCode() ?: 0)
            i++
            v += 2
        }
        return result
    }

    override fun toString(): String {
        if (this.isEmpty) {
            return "{}"
        }
        // 28 characters per entry is only the initial capacity; StringBuilder grows past it.
        val buffer = StringBuilder(this.size * 28)
        buffer.append('{')

        var i = 0
        while (i < this.size) {
            if (i > 0) {
                buffer.append(", ")
            }
            val key = this.keyAt(i)
            // A map containing itself is printed as a placeholder, so toString does not recurse
            // without end.
            if (key !== this) {
                buffer.append(key)
            } else {
                buffer.append("(this Map)")
            }
            buffer.append('=')
            val value = this.valueAt(i)
            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Map)")
            }
            i++
        }
        buffer.append('}')
        return buffer.toString()
    }
}
