// Stand-in for the maker's rs.lib HUD read conflict: the y from which the landscape makes HUD text hard to read.
package rs.lib.mp.gl.ui;

public class HudReadConflict {
    private int conflictY;

    public void setConflictY(int value) { conflictY = value; }
}
