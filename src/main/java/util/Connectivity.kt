package util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import appcontext.AppContext
import base.Threads
import rs.lib.mp.event.Signal

/** Network state and the intents that leave the app. */
object Connectivity {
    val instance: Connectivity
        get() = this

    /** Runtime permission requests exist on this Android version. */
    @JvmField
    val permissionSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Dispatched on the main thread when the default network comes or goes; it listens to the
     * connectivity service of the app that reads it.
     */
    val onChange = Signal<Any>()
        get() {
            val cm = AppContext.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm != null && cm !== registered) {
                registered = cm
                cm.registerDefaultNetworkCallback(NetworkChange())
            }
            return field
        }
    private var registered: ConnectivityManager? = null

    private class NetworkChange : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Threads.mainThread().post { onChange.dispatch(Connectivity) }
        }

        override fun onLost(network: Network) {
            Threads.mainThread().post { onChange.dispatch(Connectivity) }
        }
    }

    fun isConnected(): Boolean {
        val context = AppContext.context ?: return false
        return isOnline(context)
    }

    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isNetworkAvailable(context: Context): Boolean = isOnline(context)

    /** The device has a connection (an active network), whatever it reaches. */
    fun hasConnection(): Boolean {
        val cm = AppContext.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return cm.activeNetwork != null
    }

    fun isIntentResolvable(context: Context, intent: Intent): Boolean =
        context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null

    /** Opens the address in the browser. */
    fun openUrl(url: String) {
        val context = AppContext.context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
