/*
 * The activity reads the caller's current icon id from the launch intent and starts one
 * asynchronous request for all icons. On success it flags the matching icon and shows the list in
 * a grid whose column count follows the screen width. A tap on an icon reaches sendResultBack
 * through the adapter callback and ends the activity at once. Every failed or empty load goes
 * through showError, so the user never sees an empty grid.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults

import android.app.Activity
import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiAddEditFragment
import android.gpswox.com.gpswoxclientv3.models.poi.icons.GetPoiIconsResponse
import android.gpswox.com.gpswoxclientv3.models.poi.icons.PoiIcon
import android.gpswox.com.gpswoxclientv3.utils.adapters.PoiIconSelectAdapter
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_poi_icon_select.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Picks a POI icon from the server list and returns it to the caller as JSON under KEY_ICON with
 * RESULT_OK; any load error or close ends it with RESULT_CANCELED.
 */
class PoiIconSelectActivity : AppCompatActivity() {

    /**
     * Set in onCreate before makeCall runs, so the network callback always finds it initialised
     * when it calls submitList.
     */
    private lateinit var adapter: PoiIconSelectAdapter
    /**
     * Defaults to 0 when the caller sends no icon. It is compared as a string with each icon's id,
     * so 0 matches only an icon whose id is "0".
     */
    private var selectedIconID: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_icon_select)

        selectedIconID = intent.getIntExtra(PoiAddEditFragment.KEY_ICON, 0)
        Log.e("iconId","selectedIconId " + selectedIconID)

        val numberOfColumns = calculateNoOfColumns(this, 68f)
        // A selection finishes the activity immediately; there is no separate confirm step.
        adapter = PoiIconSelectAdapter {
            sendResultBack(it)
        }
        rvIconSelect.layoutManager = GridLayoutManager(this, numberOfColumns)
        rvIconSelect.adapter = adapter
        makeCall()

        fabClosePoiIconSelect.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun sendResultBack(icon: PoiIcon) {
        // Reuses the launching intent, so the caller's other extras come back unchanged. KEY_ICON
        // changes from the incoming Int to a JSON String.
        val returnIntent = intent
        returnIntent.putExtra(PoiAddEditFragment.KEY_ICON, Gson().toJson(icon))
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }


    /**
     * For example, 1080 px at density 3 gives 360 dp. Then 360 / 68 = 5.29, plus 0.5 gives 5.79,
     * which truncates to 5 columns.
     */
    private fun calculateNoOfColumns(context: Context, columnWidthDp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
    }

    private fun makeCall() {
        NetworkingManager.invoke().getAllIcons().enqueue(
            object : Callback<GetPoiIconsResponse> {
                override fun onFailure(call: Call<GetPoiIconsResponse>, t: Throwable) {
                    // localizedMessage can be null, so the generic string is used in that case.
                    val errorMessage = t.localizedMessage ?: getString(R.string.errorHappened)
                    showError(errorMessage)
                }

                override fun onResponse(
                    call: Call<GetPoiIconsResponse>,
                    response: Response<GetPoiIconsResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        // A body with null items gives null here and falls through to the
                        // something_wrong branch, as an empty list does.
                        val icons = response.body()?.items?.toMutableList()

                        if (icons != null && !icons.isEmpty()) {
                            // The loader is hidden only on this path; every other outcome closes
                            // the activity instead.
                            pbLoader.visibility = View.GONE
                            // The loop does not stop at the first hit, so every icon with a
                            // matching id gets flagged.
                            for(icon in icons){
                                if(icon.id == selectedIconID.toString()){
                                    icon.shouldBeSelected = true
                                }
                            }
                            adapter.submitList(icons)

                        } else {
                            showError(getString(R.string.something_wrong))
                        }
                    } else if (response.errorBody() != null) {
                        // The server's error body is turned into a user message by
                        // NetworkingHelper before the activity closes.
                        showError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        showError(getString(R.string.errorHappened))
                    }
                }
            })

    }

    private fun showError(message: String) { // this one closes activity on completion
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
