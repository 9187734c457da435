package android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template

/**
 * One page of user templates with its paging counters (current_page, last_page, data); the SMS
 * and GPRS lists share the shape of the SMS commands screen's template page.
 */
typealias TemplatesPage = android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.UserSmsTemplates
