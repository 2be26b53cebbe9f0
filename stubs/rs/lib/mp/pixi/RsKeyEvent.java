// Stand-in for the maker's rs.lib key event: action, key code and repeat count, as Android's KeyEvent.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

public class RsKeyEvent extends Event {
    private final int action;
    private final int keyCode;
    private final int repeatCount;

    public RsKeyEvent(int action, int keyCode, int repeatCount) {
        super("key");
        this.action = action;
        this.keyCode = keyCode;
        this.repeatCount = repeatCount;
    }

    public int getAction() { return action; }
    public int getKeyCode() { return keyCode; }
    public int getRepeatCount() { return repeatCount; }
}
