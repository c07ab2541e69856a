package standin;

import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.s;

/** The me tab and profiles: editing, binding, real-name, friends. */
class ProfileRoutes {

    static void install(Backend b) {
    }
}
