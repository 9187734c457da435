/*
 * Form state of a new task, filled field by field as the user types or picks values. Most
 * properties can be read freely but written only through the setX helpers at the bottom, whose
 * snake_case names mirror the request keys. The four coordinate properties are plain public vars
 * that callers assign directly. Because every property carries @SerializedName, the JSON key sent
 * for each comes from the annotation and not from the Kotlin name, so a property can be renamed
 * without changing the request.
 */
package android.gpswox.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * The task being written in the add form; wrap() turns it into the request's fields under their
 * snake_case names, leaving out the ones never set.
 */
class AddTaskItem {
    /**
     * The private setter generates a JVM method setDeviceId, which differs from setDevice_id
     * below, so the two do not clash.
     */
    @SerializedName("device_id")
    var deviceId: String? = null
        private set
    /**
     * The property is named taskTitle and not title because a private setter named setTitle would
     * collide on the JVM with the setTitle(String?) helper below.
     */
    @SerializedName("title")
    var taskTitle: String? = null
        private set
    @SerializedName("priority")
    var taskPriority: String? = null
        private set
    @SerializedName("invoice_number")
    var invoiceNumber: String? = null
        private set
    @SerializedName("comment")
    var taskComment: String? = null
        private set
    @SerializedName("pickup_address")
    var pickupAddress: String? = null
        private set
    /**
     * Unlike the fields around them, the pickup and delivery coordinates have public setters and
     * no helper, so callers assign them directly.
     */
    @SerializedName("pickup_address_lat")
    var pickup_address_lat: String? = null
    @SerializedName("pickup_address_lng")
    var pickup_address_lng: String? = null
    @SerializedName("pickup_time_from")
    var pickupTimeFrom: String? = null
        private set
    @SerializedName("pickup_time_to")
    var pickupTimeTo: String? = null
        private set
    @SerializedName("delivery_address")
    var deliveryAddress: String? = null
        private set
    @SerializedName("delivery_address_lat")
    var delivery_address_lat: String? = null
    @SerializedName("delivery_address_lng")
    var delivery_address_lng: String? = null
    @SerializedName("delivery_time_from")
    var deliveryTimeFrom: String? = null
        private set
    @SerializedName("delivery_time_to")
    var deliveryTimeTo: String? = null
        private set

    /**
     * Each helper only forwards to a private setter; passing null clears the field, so wrap()
     * drops it from the request again.
     */
    fun setDevice_id(device_id: String?) { deviceId = device_id }
    fun setTitle(title: String?) { taskTitle = title }
    fun setPriority(priority: String?) { taskPriority = priority }
    fun setInvoice_number(invoice_number: String?) { invoiceNumber = invoice_number }
    fun setComment(comment: String?) { taskComment = comment }
    fun setPickup_address(pickup_address: String?) { pickupAddress = pickup_address }
    fun setPickup_time_from(pickup_time_from: String?) { pickupTimeFrom = pickup_time_from }
    fun setPickup_time_to(pickup_time_to: String?) { pickupTimeTo = pickup_time_to }
    fun setDelivery_address(delivery_address: String?) { deliveryAddress = delivery_address }
    fun setDelivery_time_from(delivery_time_from: String?) { deliveryTimeFrom = delivery_time_from }
    fun setDelivery_time_to(delivery_time_to: String?) { deliveryTimeTo = delivery_time_to }
}
