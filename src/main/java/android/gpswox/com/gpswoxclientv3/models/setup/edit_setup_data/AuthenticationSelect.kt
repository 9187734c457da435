/*
 * Holds one option that Gson maps from JSON, with an integer id, a value and a title.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

data class AuthenticationSelect(

	@field:SerializedName("id")
	val id: Int = 0,

	@field:SerializedName("value")
	val value: String = "",

	@field:SerializedName("title")
	val title: String = ""
)
