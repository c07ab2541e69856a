package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** Unions ("alliances"): banners, lists, membership, forms, dues. */
class UnionRoutes {

    static final String AL = "/appService/alliance/allianceApi/";

    static void seed(Backend b) {
        b.banners.add(obj("banner_img", "http://images.example/banner_league.jpg", "banner_name", "球迷联盟招募中",
                "banner_type", "2", "banner_content", "http://www.league-app.example/online/webapp/league/recruit"));
    }

    static void install(Backend b) {
        b.route("/appService/banner/bannerApi/BannerGroup", r -> ok(b.banners));
        b.route(AL + "MyjoinAlliance", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (b.members.get(s(u.get("id"))).containsKey(s(me.get("user_id")))) mine.add(u);
            mine.sort((x, y) -> Integer.compare(index(b, x, me), index(b, y, me)));
            return ok(obj("result", unionPage(b, mine, r, me)));
        });
        b.route("/appService/cms/orgApi/orgForSuggest", r -> {
            Map<String, Object> me = b.meOrNull(r);
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (me == null || !b.members.get(s(u.get("id"))).containsKey(s(me.get("user_id")))) others.add(u);
            return ok(obj("result", unionPage(b, others, r, me)));
        });
    }

    /** The place the user gave a union in their own list (SetMyjoinAllianceIndex), else its join order. */
    static int index(Backend b, Map<String, Object> union, Map<String, Object> me) {
        Object i = b.members.get(s(union.get("id"))).get(s(me.get("user_id"))).get("index");
        return i == null ? Integer.MAX_VALUE : (Integer) i;
    }

    static List<Object> unionPage(Backend b, List<Map<String, Object>> list, Backend.Req r, Map<String, Object> viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : page(list, r)) out.add(b.unionJson(u, viewer));
        return out;
    }
}
