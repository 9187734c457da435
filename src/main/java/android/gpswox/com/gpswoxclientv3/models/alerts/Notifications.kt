/*
 * Groups an alert's four delivery channels, each defaulting to an empty instance, so omitted
 * channel keys still give a usable object.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Notifications(
    @SerializedName("sound")
    val sound: Sound = Sound(),
    @SerializedName("push")
    val push: Push = Push(),
    @SerializedName("email")
    val email: Email = Email(),
    @SerializedName("webhook")
    val webhook: Webhook = Webhook()
)
