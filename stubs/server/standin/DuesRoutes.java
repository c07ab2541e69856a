package standin;

import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.s;

/** Dues and memberships: amounts, payer lists, reminders, member orders, student verification. */
class DuesRoutes {

    static void install(Backend b) {
    }
}
