/*
 * Holds an error status code and message; both are mutable and default to zero and empty.
 */
package android.gpswox.com.gpswoxclientv3.models

data class CallError (var status: Int = 0,var message: String = "")
