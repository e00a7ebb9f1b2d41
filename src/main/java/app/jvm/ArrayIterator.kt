/*
 * Read-only iterator that walks index from 0 up to the array's size.
 */
package app.jvm

import java.util.NoSuchElementException

class ArrayIterator<T>(val array: Array<T>) : MutableIterator<T> {
    var index: Int = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Stepping back keeps index at array.size after a failed read; with size 2, a third
            // next() leaves index at 2, so hasNext stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove()
    {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
