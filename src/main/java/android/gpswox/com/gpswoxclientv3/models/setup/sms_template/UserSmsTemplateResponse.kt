package android.gpswox.com.gpswoxclientv3.models.setup.sms_template

/**
 * The user's SMS templates (items.user_sms_templates: last_page, data): the same reply as the SMS
 * commands screen reads, so both use one class.
 */
typealias UserSmsTemplateResponse = android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse
