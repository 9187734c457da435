/*
 * Holds one option that Gson maps from JSON, with a value, a title and a String id.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

data class DstType(

	@field:SerializedName("id")
	val id: String = "",

	@field:SerializedName("value")
	val value: String = "",

	@field:SerializedName("title")
	val title: String = ""
)
