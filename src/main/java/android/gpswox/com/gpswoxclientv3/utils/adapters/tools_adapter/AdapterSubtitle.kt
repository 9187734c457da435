package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

/**
 * The explanatory text row that closes a section of the tools list.
 */
data class AdapterSubtitle(val subtitle: String)
