/*
 * Hosts the SMS setup screen, which has three cards: two open a DetailedSetupListFragmentDialog
 * with a fixed integer, and the third opens a SmsGatewayFragmentDialog. The root view is stored at
 * inflation and read later when onActivityCreated attaches the click listeners, so listener setup
 * depends on onCreateView having run first.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.sms

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.DetailedSetupListFragmentDialog
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.sms.sms_gateway.SmsGatewayFragmentDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

class SmsSetupFragment : Fragment() {
    companion object {
        fun newInstance() = SmsSetupFragment()
    }

    private lateinit var rootView: View
    /**
     * Created only on first access. ViewModelProviders ties the instance to this fragment, so it
     * survives configuration changes.
     */
    private val viewModel: SmsSetupViewModel by lazy {
        ViewModelProviders.of(this).get(SmsSetupViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.sms_setup_fragment, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
    }

    private fun setListeners() {

        // The SMS card passes 5 and the GPRS card passes 4, so the values do not follow the order
        // in which the cards are wired.
        rootView.findViewById<CardView>(R.id.cvBtnSMS).setOnClickListener {
            openFragmentDialog(5)
        }
        rootView.findViewById<CardView>(R.id.cvBtnGPRS).setOnClickListener {
            openFragmentDialog(4)
        }
        rootView.findViewById<CardView>(R.id.cvBtnSmsGateway).setOnClickListener {
            openSmsGatewayFragment()
        }
    }

    /**
     * Follows the same pattern as openFragmentDialog but uses its own tag, "smsGateway". When
     * there is no fragmentManager, the click is ignored.
     */
    private fun openSmsGatewayFragment() {
        val detailedScreen = SmsGatewayFragmentDialog.newInstance()
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null) {
            detailedScreen.show(transaction, "smsGateway")
        }
    }

    private fun openFragmentDialog(type: Int) {
        val detailedScreen = DetailedSetupListFragmentDialog.newInstance(type)
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null) {
            detailedScreen.show(transaction, "detailedScreen")
        }
    }
}
