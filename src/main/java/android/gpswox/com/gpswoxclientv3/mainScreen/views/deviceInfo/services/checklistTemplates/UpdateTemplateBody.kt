/*
 * Request body holding a template's name, its type number and its row texts.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

data class UpdateTemplateBody(val name : String,
                              val type : Int,
                              val rows : ArrayList<String>)
