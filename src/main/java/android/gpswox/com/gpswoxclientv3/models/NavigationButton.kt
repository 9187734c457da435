/*
 * Pairs a button title with an integer action type; both are read-only.
 */
package android.gpswox.com.gpswoxclientv3.models

data class NavigationButton(val buttonTitle: String,
                            val buttonActionType: Int)
