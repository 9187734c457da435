/*
 * Room type converters that store lists and nested model objects as JSON text columns and read
 * them back, using Gson. Each method creates its own Gson instance, so the methods share no state.
 * Room chooses a converter by matching its parameter and return types against entity fields, so
 * each serialising method is paired with a parsing method of the opposite signature. Methods that
 * take a non-null parameter or return a non-null type assume the column always holds a value.
 */
package android.gpswox.com.gpswoxclientv3.utils.database

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceFuelMeasurement
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceGroup
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconColors
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconsGrouped
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsType
import android.gpswox.com.gpswoxclientv3.models.edit_device.Timezone

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataConverters {

    companion object {
        /**
         * Returns the stored text unchanged, so an Any field reads back as a String, not as the
         * object that was written.
         */
        @JvmStatic
        @TypeConverter
        fun fromAnyJson(value: String?): Any? {
            return value
        }

        /**
         * A null value becomes the four-character text "null", because Kotlin's toString on a null
         * reference returns that text.
         */
        @JvmStatic
        @TypeConverter
        fun toAnyJson(value: Any?): String {
            return value.toString()
        }

        /**
         * Serialises the whole list into a JSON array string, for example an empty list becomes
         * "[]".
         */
        @JvmStatic
        @TypeConverter
        fun deviceFuelMeasurementToString(list: List<DeviceFuelMeasurement>): String {
            val gson = Gson()
            return gson.toJson(list)
        }

        @JvmStatic
        @TypeConverter
        fun deviceGroupToString(list: List<DeviceGroup>): String {
            val gson = Gson()
            return gson.toJson(list)
        }

        @JvmStatic
        @TypeConverter
        fun timezoneToString(list: List<Timezone>): String {
            val gson = Gson()
            return gson.toJson(list)
        }

        /**
         * The anonymous TypeToken keeps the generic element type, which would otherwise be erased
         * at runtime, so Gson builds DeviceFuelMeasurement objects instead of generic maps.
         */
        @JvmStatic
        @TypeConverter
        fun deviceFuelMeasurementFromJson(list: String): List<DeviceFuelMeasurement> {
            val gson = Gson()
            val type = object : TypeToken<List<DeviceFuelMeasurement>>() {}.type
            return gson.fromJson<List<DeviceFuelMeasurement>>(list, type)
        }

        @JvmStatic
        @TypeConverter
        fun deviceGroupFromJson(list: String): List<DeviceGroup> {
            val gson = Gson()
            val type = object : TypeToken<List<DeviceGroup>>() {}.type
            return gson.fromJson<List<DeviceGroup>>(list, type)
        }

        @JvmStatic
        @TypeConverter
        fun timezoneFromString(list: String): List<Timezone> {
            val gson = Gson()
            val type = object : TypeToken<List<Timezone>>() {}.type
            return gson.fromJson<List<Timezone>>(list, type)
        }

        /**
         * Parses a JSON object directly into IconsDataModel using its class, since the type has no
         * generic parameters.
         */
        @JvmStatic
        @TypeConverter
        fun iconsDataModelFromString(json: String): IconsDataModel {
            val gson = Gson()
            return gson.fromJson(json, IconsDataModel::class.java)
        }

        /**
         * Produces the JSON text that devicesListFromString reads back into a list of Device.
         */
        @JvmStatic
        @TypeConverter
        fun devicesToString(list: List<Device>): String {
            val gson = Gson()
            return gson.toJson(list)
        }

        @JvmStatic
        @TypeConverter
        fun deviceIconColorsToJson(deviceIconColors: DeviceIconColors): String {
            val gson = Gson()
            return gson.toJson(deviceIconColors)
        }

        @JvmStatic
        @TypeConverter
        fun deviceIconColorsFromJson(deviceIconColors: String): DeviceIconColors {
            val gson = Gson()
            return gson.fromJson(deviceIconColors, DeviceIconColors::class.java)
        }

        @JvmStatic
        @TypeConverter
        fun deviceIconsGroupedToJson(deviceIconsGrouped: DeviceIconsGrouped): String {
            val gson = Gson()
            return gson.toJson(deviceIconsGrouped)
        }

        @JvmStatic
        @TypeConverter
        fun deviceIconsGroupedFromJson(deviceIconsGrouped: String): DeviceIconsGrouped {
            val gson = Gson()
            return gson.fromJson(deviceIconsGrouped, DeviceIconsGrouped::class.java)
        }

        @JvmStatic
        @TypeConverter
        fun iconsTypeToJson(iconsType: IconsType): String {
            val gson = Gson()
            return gson.toJson(iconsType)
        }

        @JvmStatic
        @TypeConverter
        fun iconsTypeFromJson(iconsType: String): IconsType {
            val gson = Gson()
            return gson.fromJson(iconsType, IconsType::class.java)
        }

        /**
         * The element type comes from the TypeToken, so each array element is built as a Device.
         */
        @JvmStatic
        @TypeConverter
        fun devicesListFromString(devicesJson: String): List<Device> {
            val listType = object : TypeToken<ArrayList<Device>>(){}.type
            // Parses into an ArrayList of Device.
            return Gson().fromJson(devicesJson, listType)
        }
    }
}
