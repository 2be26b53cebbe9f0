// Stand-in for the maker's landscape factory: makes load tasks.
package yo.lib.mp.gl.landscape.core;


public class LandscapeFactory {
    public static LandscapeLoadTask createLoadTask(LandscapeContext context, String landscapeId) {
        return new LandscapeLoadTask(context, landscapeId);
    }
}
