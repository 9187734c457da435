// Stands in for the search dialog library's ir.mirrajabi.searchdialog.core.Searchable:
// an item that the search dialog can list and filter by its title.
package ir.mirrajabi.searchdialog.core

interface Searchable {
    fun getTitle(): String
}
