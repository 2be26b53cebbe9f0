// Stand-in for the maker's rs.lib progress bar: keeps progress and colours; no drawing.
package rs.lib.mp.gl.ui;

public class ProgressBar extends UiComponent {
    private float progress;
    private int color;
    private int backgroundColor;
    private float barAlpha = 1;
    private float backgroundAlpha = 1;

    public void setProgress(float value) { progress = value; }
    public void setColor(int value) { color = value; }
    public void setBackgroundColor(int value) { backgroundColor = value; }
    public void setBarAlpha(float value) { barAlpha = value; }
    public void setBackgroundAlpha(float value) { backgroundAlpha = value; }
}
