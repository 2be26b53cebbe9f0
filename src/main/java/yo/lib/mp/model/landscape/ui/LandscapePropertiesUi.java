package yo.lib.mp.model.landscape.ui;

import java.util.ArrayList;
import java.util.List;

/** The controls of a landscape's properties UI, in order. */
public class LandscapePropertiesUi {
    private final List<Object> children = new ArrayList<>();

    public List<Object> getChildren() {
        return children;
    }
}
