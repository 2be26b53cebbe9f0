// Stand-in for the maker's rs.lib position: a point where a touch started.
package rs.lib.mp.pixi;

public class Position {
    public float x;
    public float y;

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
