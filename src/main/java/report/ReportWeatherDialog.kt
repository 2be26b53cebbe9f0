package report

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import prefs.WeatherReportPrefs
import yo.lib.mp.model.weather.WeatherManager

/**
 * Lets the user tell what the weather really is; [isWeatherSent] once a report was chosen. The
 * chosen weather id is stored at once; the report time after the dismiss listener, which reads the
 * previous one.
 */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var isWeatherSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = arrayOf("Clear", "Cloudy", "Rain", "Snow", "Fog")
        return AlertDialog.Builder(requireActivity())
            .setTitle("What is the weather now?")
            .setItems(items) { _, which ->
                WeatherManager.userWeather.weatherId = arrayOf("clear", "cloudy", "rain", "snow", "fog")[which]
                isWeatherSent = true
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
        if (isWeatherSent) WeatherReportPrefs.setLastReportTime(System.currentTimeMillis())
    }
}
