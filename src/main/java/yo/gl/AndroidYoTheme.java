package yo.gl;

import rs.lib.mp.gl.ui.Theme;

/** The app's GL UI theme on Android; its font styles are kept by {@link Theme}. */
public class AndroidYoTheme extends Theme {
}
