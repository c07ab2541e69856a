package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** The service tab, group buys and orders. */
class ServiceRoutes {

    static void seed(Backend b) {
        b.serviceTabs.add(obj("type", "1", "name", "联赛"));
        b.serviceTabs.add(obj("type", "2", "name", "活动"));
        b.serviceTabs.add(obj("type", "3", "name", "团购"));
        b.leagues.add(obj("id", "1", "league_name", "城市球迷足球联赛", "league_icon", "", "league_url",
                "http://www.league-app.example/online/webapp/league/detail?id=1", "league_start_time", "1767225600",
                "league_end_time", "1782864000", "place", "北京", "sponsor", "球迷联盟", "organizer", "北京球迷协会",
                "league_mode", "1", "status", "1"));
    }

    static void install(Backend b) {
        b.route("/appService/service/ServiceApi/getAllServiceNew", r -> ok(b.serviceTabs));
        b.route("/appService/service/ServiceApi/getServiceListNew", r -> {
            if ("1".equals(r.get("type"))) return ok(obj("league_list", page(b.leagues, r)));
            boolean groupBuy = "3".equals(r.get("type"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : b.activities.values())
                if (groupBuy == "1".equals(s(a.get("link_type")))) list.add(a);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : page(list, r)) {
                Map<String, Object> union = b.unions.get(s(a.get("org_code")));
                Map<String, Object> row = new java.util.LinkedHashMap<>(a);
                row.put("org_name", union == null ? "" : union.get("name"));
                out.add(row);
            }
            return ok(obj("activity_list", out));
        });
    }
}
