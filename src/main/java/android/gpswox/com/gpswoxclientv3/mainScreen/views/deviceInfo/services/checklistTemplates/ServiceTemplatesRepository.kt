/*
 * Sends the list, delete, create and update calls for checklist templates, and each outcome ends
 * in exactly one view model call. A failed connection reports the throwable's message, or a
 * fallback string when it has none. A non-2xx response goes through handleError, and a 2xx without
 * a body reports response.message(). Create and update share closingCallback, whose success closes
 * the view; delete success hands the template back so it can leave the list.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Server calls of the checklist templates screen. Results and errors go back only through the
 * view model's setters.
 */
class ServiceTemplatesRepository(private val viewModel: ServiceTemplatesViewModel, private val app: Application) {

    /**
     * No paging or filter parameters are sent; the whole response goes to setTemplatesData.
     */
    fun fetchTemplatesList() {
        NetworkingManager().getTemplatesList().enqueue(object : Callback<ChecklistTemplatesResponse> {
            override fun onFailure(call: Call<ChecklistTemplatesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ChecklistTemplatesResponse>, response: Response<ChecklistTemplatesResponse>) {
                // isSuccessful means a 2xx code; a 2xx with an empty body is still reported as an
                // error, using the HTTP reason phrase.
                if (response.isSuccessful) {
                    response.body()?.let {
                        viewModel.setTemplatesData(it)
                    } ?: viewModel.setGlobalError(response.message())
                } else {
                    handleError(response)
                }
            }
        })
    }

    /**
     * The whole template, not just its id, is kept for updateAfterDelete; the success body's
     * content is never read.
     */
    fun deleteTemplate(template: TemplateData) {
        val templateId = template.id
        NetworkingManager().deleteChecklistTemplate(templateId).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        viewModel.updateAfterDelete(template)
                    } ?: viewModel.setGlobalError(response.message())
                } else {
                    handleError(response)
                }
            }
        })
    }

    /**
     * rowsMap holds the template's existing rows keyed "rows[<row id>]"; rows are the rows added
     * in the dialog, which the server appends.
     */
    fun updateTemplate(templateId: Int, name: String, type: Int, rowsMap: MutableMap<String, String>, rows: ArrayList<String>) {
        // Example: keeping rows 3 and 8 and adding one row sends rowsMap with keys rows[3] and
        // rows[8], and rows holding the one new text.
        NetworkingManager().updateChecklistTemplate(templateId, name, type, rowsMap, rows)
            .enqueue(closingCallback())
    }

    fun addNewTemplate(name: String, type: Int, rows: ArrayList<String>) {
        NetworkingManager().createChecklistTemplate(name, type, rows).enqueue(closingCallback())
    }

    /**
     * A new callback for each call; success only closes the view, without reading the body.
     */
    private fun closingCallback() = object : Callback<SuccessResponse> {
        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
            viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
        }

        override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
            if (response.isSuccessful) {
                response.body()?.let {
                    viewModel.closeViewAfterSuccess()
                } ?: viewModel.setGlobalError(response.message())
            } else {
                handleError(response)
            }
        }
    }

    /**
     * The server's parsed error text is preferred; with no error body the generic string is shown.
     */
    private fun handleError(response: Response<*>) {
        if (response.errorBody() != null) {
            viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
        } else {
            viewModel.setGlobalError(app.getString(R.string.errorHappened))
        }
    }
}
