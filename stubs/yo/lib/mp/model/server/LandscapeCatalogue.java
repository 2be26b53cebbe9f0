// Stand-in for the maker's landscape catalogue server: a landscape's manifest is computed from its id.
package yo.lib.mp.model.server;

/** Answers manifest requests; the name comes from the id and the flags from a hash of it. */
public class LandscapeCatalogue {

    /** The manifest facts of one landscape. */
    public static class Answer {
        public String name;
        public boolean wantSky;
        public boolean wasSkyAutoMasked;
        public boolean premium;
    }

    public static Answer requestManifest(String landscapeId) {
        Answer a = new Answer();
        String tail = landscapeId.replaceAll("/+$", "");
        tail = tail.substring(tail.lastIndexOf('/') + 1);
        tail = tail.substring(tail.lastIndexOf('.') + 1);
        a.name = tail.isEmpty() ? landscapeId : Character.toUpperCase(tail.charAt(0)) + tail.substring(1);
        int h = landscapeId.hashCode() & 0x7fffffff;
        a.wantSky = h % 2 == 0;
        a.wasSkyAutoMasked = a.wantSky && h % 3 == 0;
        a.premium = !landscapeId.equals("com.yowindow.village") && h % 4 == 0;
        return a;
    }
}
