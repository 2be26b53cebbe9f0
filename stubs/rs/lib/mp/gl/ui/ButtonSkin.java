// Stand-in for the maker's rs.lib button skin: highlight, pulse, colour and opacity state; no drawing.
package rs.lib.mp.gl.ui;

/** A button's look: keeps highlight and pulse state, colour and opacity. */
public class ButtonSkin {
    private boolean highlighted;
    private boolean pulsing;
    private int color = 0xffffff;
    private int opacity = 255;

    public void highlight() { highlighted = true; }
    public void unhighlight() { highlighted = false; }
    public void startHighlight() { highlight(); }
    public void stopHighlight() { unhighlight(); }

    public void startPulse() { pulsing = true; }
    public void stopPulse() { pulsing = false; }
    public boolean isPulsing() { return pulsing; }

    public int getColor() { return color; }
    public void setColor(int value) { color = value; }
    public int getOpacity() { return opacity; }
    public void setOpacity(int value) { opacity = value; }
}
