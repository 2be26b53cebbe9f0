/*
 * Shows a single text view naming either the alarm Uri carried in the intent's data or the whole
 * list.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

/**
 * The alarm list; opened on an alarm when given its Uri.
 */
class AlarmListActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = if (intent.data != null) "Alarm ${intent.data}" else "Alarms"
        setContentView(text)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun open(activity: Activity, alarmUri: Uri? = null) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            // A null alarmUri leaves the intent without data, so the screen opens with its plain
            // title.
            intent.data = alarmUri
            activity.startActivity(intent)
        }
    }
}
