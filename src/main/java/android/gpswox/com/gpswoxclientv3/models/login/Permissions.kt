package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

/**
 * The user's rights sent with the login answer, one view/edit/remove triple per feature. Every
 * field has a default, so a missing key keeps "no rights".
 */
data class Permissions(
    @SerializedName("devices")
    val devices: Devices = Devices(),
    @SerializedName("alerts")
    val alerts: Alerts = Alerts(),
    @SerializedName("geofences")
    val geofences: Geofences = Geofences(),
    @SerializedName("routes")
    val routes: Routes = Routes(),
    @SerializedName("poi")
    val poi: Poi = Poi(),
    @SerializedName("reports")
    val reports: Reports = Reports(),
    @SerializedName("history")
    val history: History = History(),
    @SerializedName("send_command")
    val sendCommand: SendCommand = SendCommand(),
    @SerializedName("maintenance")
    val maintenance: Maintenance = Maintenance(),
    @SerializedName("camera")
    val camera: Camera = Camera(),
    @SerializedName("device_camera")
    val deviceCamera: DeviceCamera = DeviceCamera(),
    @SerializedName("chat")
    val chat: Chat = Chat(),
    @SerializedName("checklist")
    val checklist: Checklist = Checklist(),
    @SerializedName("checklist_activity")
    val checklistActivity: ChecklistActivity = ChecklistActivity(),
    @SerializedName("checklist_template")
    val checklistTemplate: ChecklistTemplate = ChecklistTemplate(),
    @SerializedName("checklist_qr_code")
    val checklistQrCode: ChecklistQrCode = ChecklistQrCode(),
    @SerializedName("device_imei")
    val deviceImei: Deviceimei = Deviceimei(),
    @SerializedName("device_protocol")
    val deviceProtocol: Deviceprotocol = Deviceprotocol(),
    @SerializedName("device_forward")
    val deviceForward: Deviceforward = Deviceforward(),
    @SerializedName("device_sim_number")
    val deviceSimNumber: DevicesimNumber = DevicesimNumber(),
    @SerializedName("device_sim_activation_date")
    val deviceSimActivationDate: DevicesimActivationDate = DevicesimActivationDate(),
    @SerializedName("device_sim_expiration_date")
    val deviceSimExpirationDate: DevicesimExpirationDate = DevicesimExpirationDate(),
    @SerializedName("device_activation_date")
    val deviceActivationDate: DeviceactivationDate = DeviceactivationDate(),
    @SerializedName("device_expiration_date")
    val deviceExpirationDate: DeviceexpirationDate = DeviceexpirationDate()
)
