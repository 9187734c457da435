package android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template

/**
 * One user template row (SMS or GPRS): the same server row as the SMS commands screen's template,
 * so both use one class.
 */
typealias TemplatesData = android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.Data
