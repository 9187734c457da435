/*
 * Holds the extra per-message device readings that Gson reads from a JSON object, keeping every
 * value as a String.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

import com.google.gson.annotations.SerializedName

/**
 * Numeric-looking readings such as battery, distance, totaldistance, enginehours and sat stay
 * strings, so callers must parse them; any key missing from the JSON leaves its field as an empty
 * string.
 */
data class OtherArray (
    @SerializedName("ignition" ) val ignition : String = "",
    @SerializedName("mcc" ) val mcc : String = "",
    @SerializedName("mnc" ) val mnc : String = "",
    @SerializedName("lac" ) val lac : String = "",
    @SerializedName("cid" ) val cid : String = "",
    @SerializedName("index" ) val index : String = "",
    @SerializedName("status" ) val status : String = "",
    @SerializedName("battery" ) val battery : String = "",
    @SerializedName("gsm" ) val gsm : String = "",
    @SerializedName("charge" ) val charge : String = "",
    @SerializedName("blocked" ) val blocked : String = "",
    @SerializedName("rssi" ) val rssi : String = "",
    @SerializedName("valid" ) val valid : String = "",
    @SerializedName("distance" ) val distance : String = "",
    @SerializedName("totaldistance" ) val totaldistance : String = "",
    @SerializedName("enginehours" ) val enginehours : String = "",
    @SerializedName("sat" ) val sat : String = "",
    @SerializedName("alarm" ) val alarm : String = ""
)
