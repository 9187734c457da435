package android.gpswox.com.gpswoxclientv3.models.devices

import android.gpswox.com.gpswoxclientv3.models.edit_device.IconColors
import android.gpswox.com.gpswoxclientv3.models.setup.driver.Data as Driver

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

/**
 * One tracked object as the server sends it inside a group's "items" (and as the update call
 * rebuilds it). The 21 scalar columns below, in this order, are the individual_devices table that
 * DevicesDao_Impl reads and writes; everything marked @Ignore lives only in memory and in the JSON
 * of the group row. The map-only fields are also @Transient, so Gson never writes them.
 */
@Entity(tableName = "individual_devices")
class Device : ClusterItem {
    /**
     * Also the primary key of individual_devices, so there is one row per device id.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    var id: Int = 0

    // Local state only, never sent by the server.
    @ColumnInfo(name = "selected")
    var selected: Boolean = false

    /**
     * Serves as the cluster item title and the SearchModel text; a null here becomes an empty
     * search title.
     */
    @SerializedName("name")
    var name: String? = null

    @SerializedName("online")
    var online: String? = null

    @SerializedName("time")
    var time: String? = null

    @SerializedName("speed")
    var speed: Int = 0

    /**
     * A missing lat or lng stays 0.0, and getPosition then places the device at 0,0.
     */
    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lng")
    var lng: Double = 0.0

    // The server sends a number; it is kept as text.
    @SerializedName("course")
    var course: String? = null

    @SerializedName("power")
    var power: String? = null

    @SerializedName("altitude")
    var altitude: Int = 0

    @SerializedName("address")
    var address: String? = null

    @SerializedName("protocol")
    var protocol: String? = null

    @SerializedName("timestamp")
    var timestamp: Long = 0

    @SerializedName("distance_unit_hour")
    var distance_unit_hour: String? = null

    @SerializedName("unit_of_distance")
    var unit_of_distance: String? = null

    @SerializedName("unit_of_altitude")
    var unit_of_altitude: String? = null

    @SerializedName("unit_of_capacity")
    var unit_of_capacity: String? = null

    @SerializedName("stop_duration")
    var stop_duration: String? = null

    @SerializedName("icon_color")
    var icon_color: String? = null

    @SerializedName("engine_status")
    var engine_status: String? = null

    @Ignore
    @SerializedName("device_data")
    var device_data: DeviceData? = null

    @Ignore
    @SerializedName("driver_data")
    var driver_data: Driver? = null

    @Ignore
    @SerializedName("icon_colors")
    var icon_colors: IconColors? = null

    /**
     * The three lists start empty, so a device built in code has no null lists.
     */
    @Ignore
    @SerializedName("sensors")
    var sensors: ArrayList<Sensor> = arrayListOf()

    @Ignore
    @SerializedName("services")
    var services: ArrayList<Service> = arrayListOf()

    @Ignore
    @SerializedName("tail")
    var tail: ArrayList<TailItem> = arrayListOf()

    // Map objects of the live map screen; they belong to the current map only.
    @Ignore
    @Transient
    var polylineOptions: PolylineOptions? = null

    @Ignore
    @Transient
    var polyline: Polyline? = null

    @Ignore
    @Transient
    var iconBitmapDescriptor: BitmapDescriptor? = null

    /**
     * Builds a new LatLng from the current lat and lng on each call.
     */
    override fun getPosition(): LatLng = LatLng(lat, lng)

    /**
     * Name and address may be null, and the cluster title and snippet are then null too.
     */
    override fun getTitle(): String? = name

    override fun getSnippet(): String? = address
}
