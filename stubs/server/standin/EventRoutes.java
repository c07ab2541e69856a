package standin;

import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.s;

/** Events ("activities"): lists, detail, sign-ups and sign-in marking. */
class EventRoutes {

    static void install(Backend b) {
    }
}
