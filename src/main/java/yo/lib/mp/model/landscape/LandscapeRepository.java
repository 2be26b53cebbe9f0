package yo.lib.mp.model.landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Where landscape infos come from; the host sets the loader of the built-in ones. */
public class LandscapeRepository {
    public Function0<Unit> loadNativeLandscapeInfos;
}
