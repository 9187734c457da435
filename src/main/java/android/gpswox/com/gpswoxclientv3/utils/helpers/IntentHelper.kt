/*
 * Builds outward intents: sending an email through a chooser, opening a video link in the YouTube
 * app and opening a link in a browser. It also checks whether a package is installed. The class
 * holds no state, so each method depends only on its arguments.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.gpswox.com.gpswoxclientv3.R
import android.net.Uri
import android.widget.Toast

import org.jetbrains.anko.browse

class IntentHelper {

    fun openEmailIntent(context: Context, subject: String?, text: String?, email: Array<String>?) {
        var email = email
        // A null or empty recipient list falls back to the single address in the email string
        // resource.
        if (email == null || email.isEmpty()) {
            email = arrayOf(context.getString(R.string.email))
        }

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, email)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // Needed, on the chooser too, when the context is not an Activity, such as an application
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        try {
            // If no activity can handle the chooser, the ActivityNotFoundException becomes a short
            // toast.
            context.startActivity(
                Intent.createChooser(
                    intent,
                    "Send email via..."
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                context,
                "There are no email clients installed.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun openYoutubeLink(context: Context, link: String?) {
        var link = link
        if (link == null) {
            link = "https://www.youtube.com/watch?v=6rY4f6FzaHQ&"
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With the package pinned, startActivity throws ActivityNotFoundException when the YouTube
        // app is absent, and that exception is not caught here, so it reaches the caller.
        intent.setPackage("com.google.android.youtube")

        context.startActivity(intent)
    }

    fun openLink(context: Context, link: String) {
        context.browse(link, true)
    }

    /**
     * Returns true when getPackageInfo finds the package and false on NameNotFoundException; flags
     * 0 requests no extra package details.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    companion object {
        const val TAG = "IntentHelper"
    }
}
