// Stand-in for the maker's rs.lib point: two coordinates.
package rs.lib.mp.pixi;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
