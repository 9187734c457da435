package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

/**
 * A button row of the tools list; activityToOpen is the screen code handed back to the click
 * listener (ToolsActivity.ACTIVITY_*).
 */
data class AdapterButton(val buttonText: String, val activityToOpen: Int)
