/*
 * Pairs a parameter name with its value, both kept as strings.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

data class ParameterToSend(
    val parameter: String,
    val value: String
)
