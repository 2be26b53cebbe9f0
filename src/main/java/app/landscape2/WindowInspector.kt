package app.landscape2

import text.TemperatureText
import yo.lib.gl.ui.TimeLabel
import yo.lib.gl.ui.inspector.Inspector
import yo.lib.mp.model.location.moment.MomentModel

/** The window's inspector, on the window's moment: its temperature text and time label. */
class WindowInspector(momentModel: MomentModel) : Inspector(momentModel) {
    private val temperatureTxt = TemperatureText()
    private val label = TimeLabel(momentModel.moment)

    override fun doGetTemperatureTxt(): TemperatureText = temperatureTxt

    override fun doGetTimeLabel(): TimeLabel = label
}
