package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

/**
 * The SMS gateway part of the setup data: the select option lists and queue count from the top
 * level of the response together with the user's current gateway values from its item. Built
 * locally, not parsed from JSON.
 */
class SmsGatewayData {
    var authenticationSelect: MutableList<AuthenticationSelect> = mutableListOf()
    var encodingSelect: MutableList<EncodingSelect> = mutableListOf()
    var requestMethodSelect: MutableList<RequestMethodSelect> = mutableListOf()
    var smsGateway: Int = 0
    var smsGatewayAppDate: String = ""
    var smsGatewayParams: SmsGatewayParams = SmsGatewayParams()
    /**
     * The only nullable field here: it starts as an empty string but may hold null, so readers
     * must handle both.
     */
    var smsGatewayUrl: String? = ""
    var smsQueueCount: Int = 0
}
