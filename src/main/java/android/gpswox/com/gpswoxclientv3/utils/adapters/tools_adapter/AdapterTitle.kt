package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

/**
 * A section heading row of the tools list.
 */
data class AdapterTitle(val title: String)
