package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * The image stored for a checklist row after an upload.
 */
data class UploadPhotoResponse(
    @SerializedName("image")
    val rowImage: RowImage = RowImage()
)
