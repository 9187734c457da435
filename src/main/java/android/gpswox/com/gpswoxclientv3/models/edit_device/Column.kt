package android.gpswox.com.gpswoxclientv3.models.edit_device

/**
 * An entry of Listview "columns"; nothing in the app reads its fields.
 */
class Column
