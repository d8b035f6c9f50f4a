/*
 * Thin wrapper over one named Paper book for listing, reading, writing and deleting keys.
 */
package com.ixtafen.order.poly360.utils

import io.paperdb.Book
import io.paperdb.Paper

class PaperStorage(private val bookName: String) {
    private val book: Book = Paper.book(bookName)

    fun getAllKeys(): MutableList<String> {
        return book.allKeys
    }

    fun <T> read(key: String): T {
        // The !! turns a null result, such as for an absent key, into a NullPointerException.
        return book.read<T>(key)!!
    }

    fun write(key: String, value: Any): Book = book.write(key, value)

    fun delete(key: String) {
        book.delete(key)
    }

    companion object
}
