package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** Feeds, comments, likes and topics; following users and finding them by name (the feeds call these too). */
class FeedRoutes {

    static final String CMS = "/qiumiService/cms/";
    static final String COMMENT = "/qiumiService/comment/commentApi/";

    static void install(Backend b) {
        b.route(CMS + "feedApi/feedForSuggest", r -> {
            Map<String, Object> me = b.meOrNull(r);
            List<Object> users = new ArrayList<>();
            for (String id : b.users.keySet()) {
                if (me != null && (id.equals(me.get("user_id")) || b.following(me, id))) continue;
                Map<String, Object> u = b.users.get(id);
                users.add(obj("user_id", id, "nick_name", u.get("nick_name"), "avatar", u.get("avatar"),
                        "tag", tagNames(u), "isVip", u.get("isVip")));
            }
            return ok(obj("result", obj("feedList", feedPage(b, newest(b, null), r, me), "suggestUserList",
                    r.num("currentPage", 1) == 1 ? users : new ArrayList<>())));
        });
        b.route(CMS + "feedApi/feedForFollow", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : newest(b, null)) if (b.following(me, f.get("user_id"))) list.add(f);
            if (list.isEmpty()) throw new Fail(4, "暂无动态");
            return ok(obj("result", feedPage(b, list, r, me)));
        });
        b.route(CMS + "feedApi/feedForFansAll", r ->
                ok(obj("result", feedPage(b, newest(b, null), r, b.meOrNull(r)))));
        b.route(CMS + "feedApi/addFeed", r -> {
            Map<String, Object> me = b.me(r);
            List<Object> pics = new ArrayList<>();
            for (String url : r.get("linkUrl").split(",")) {
                if (url.isEmpty()) continue;
                if (!b.stored.containsKey(java.net.URI.create(url).getPath().substring(1))) throw new Fail(1, "图片未上传");
                pics.add(obj("link_url", url));
            }
            if (r.get("feedContent").trim().isEmpty() && pics.isEmpty()) throw new Fail(1, "请输入发布内容");
            if (!r.get("orgCode").isEmpty() && !b.unions.containsKey(r.get("orgCode"))) throw new Fail(1, "联盟不存在");
            List<Object> topicList = new ArrayList<>();
            if (!r.get("topic_list").isEmpty())
                for (Object t : (List<?>) Backend.parseJson(r.get("topic_list"))) topicList.add(topic(b, (Map<?, ?>) t));
            String id = b.newId();
            b.feeds.put(id, obj("feed_id", id, "feed_content", r.get("feedContent"), "user_id", me.get("user_id"),
                    "org_code", r.get("orgCode"), "create_time", Backend.now(), "update_time", Backend.now(),
                    "source", r.get("source"), "status", "0", "is_essence", "0", "tstatus", "0", "linkUrl", pics,
                    "video_url", r.get("video_url"), "original_drawing", r.get("original_drawing"),
                    "feed_type", or(r.get("feed_type"), "0"), "link_id", or(r.get("link_id"), "0"),
                    "league_id", r.get("league_id"), "at_uid", r.get("at_uid"), "topic_list", topicList));
            return ok(obj("feed_id", id));
        });
        b.route(CMS + "feedApi/feedDetail", r -> ok(b.feedJson(feed(b, r.get("feedId")), b.meOrNull(r))));
        b.route(CMS + "feedApi/delFeed", r -> {
            Map<String, Object> f = feed(b, r.get("feedId"));
            if (!f.get("user_id").equals(b.me(r).get("user_id"))) throw new Fail(1, "只能删除自己的动态");
            b.feeds.remove(s(f.get("feed_id")));
            b.comments.values().removeIf(c -> "2".equals(c.get("comment_type")) && f.get("feed_id").equals(c.get("comment_object_id")));
            b.likes.removeIf(l -> l.startsWith("2:" + f.get("feed_id") + ":"));
            return ok(null);
        });
        b.route(CMS + "FeedApi/addFeedExtenInfo", r -> {
            Map<String, Object> me = b.me(r);
            String uid = s(me.get("user_id"));
            List<Object> unions = new ArrayList<>(), acts = new ArrayList<>(), leagues = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (b.members.get(s(u.get("id"))).containsKey(uid)) unions.add(obj("id", u.get("id"), "name", u.get("name")));
            for (Map.Entry<String, Map<String, Object>> a : b.activities.entrySet())
                if (!"1".equals(s(a.getValue().get("link_type"))) && (b.signUps.containsKey(a.getKey() + ":" + uid)
                        || b.members.containsKey(s(a.getValue().get("org_code"))) && b.members.get(s(a.getValue().get("org_code"))).containsKey(uid)))
                    acts.add(obj("id", a.getKey(), "activity_name", a.getValue().get("activity_name")));
            for (Map<String, Object> l : b.leagues) leagues.add(obj("id", l.get("id"), "league_name", l.get("league_name")));
            return ok(obj("allianceList", unions, "activityList", acts, "leagueList", leagues));
        });
        // topics
        b.route(CMS + "FeedApi/searchTopic", r -> {
            b.me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : b.topics.values()) if (s(t.get("topic")).contains(r.get("topic_word"))) list.add(t);
            if (list.isEmpty()) throw new Fail(4, "暂无相关话题");
            list.sort((x, y) -> Integer.parseInt(s(y.get("use_num"))) - Integer.parseInt(s(x.get("use_num"))));
            return ok(page(list, r));
        });
        b.route(CMS + "feedApi/getFeedByTopic", r -> {
            Map<String, Object> t = b.topics.get(r.get("topic_id"));
            if (t == null) throw new Fail(1, "话题不存在");
            List<Map<String, Object>> list = newest(b, f -> {
                for (Object x : (List<?>) f.get("topic_list")) if (t.get("id").equals(((Map<?, ?>) x).get("id"))) return true;
                return false;
            });
            return ok(obj("topic", t, "feedList", obj("result", feedPage(b, list, r, b.meOrNull(r)))));
        });
        // comments and likes
        b.route(COMMENT + "create", r -> {
            Map<String, Object> me = b.me(r);
            Map<String, Object> f = feed(b, r.get("comment_object_id"));
            if (r.get("comment_content").trim().isEmpty()) throw new Fail(1, "评论内容不能为空");
            Map<String, Object> replied = null;
            if ("1".equals(r.get("reply_type"))) {
                replied = b.comments.get(r.get("reply_comment_id"));
                if (replied == null) throw new Fail(1, "评论不存在");
            }
            String id = b.newId();
            Map<String, Object> c = obj("comment_id", id, "comment_type", "2", "comment_object_id", f.get("feed_id"),
                    "comment_subject_id", me.get("user_id"), "comment_time", Backend.seconds(),
                    "comment_content", r.get("comment_content"), "reply_type", replied == null ? "0" : "1",
                    "reply_comment_id", replied == null ? "" : replied.get("comment_id"));
            if (replied != null) c.put("reply_user", obj("user_id", replied.get("comment_subject_id"),
                    "nick_name", b.users.get(s(replied.get("comment_subject_id"))).get("nick_name")));
            b.comments.put(id, c);
            Object to = replied == null ? f.get("user_id") : replied.get("comment_subject_id");
            if (!to.equals(me.get("user_id"))) {
                Map<String, Object> fields = obj("feed", obj("feed_id", f.get("feed_id")), "comment", commentJson(b, c, null));
                if (replied != null) fields.put("object_comment", commentJson(b, replied, null));
                b.notify(to, "5", replied == null ? "101" : "104", me, fields);
            }
            return ok(obj("commen_id", id));
        });
        b.route(COMMENT + "CommentList", r -> {
            Map<String, Object> f = feed(b, r.get("comment_object_id"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : b.comments.values()) if (f.get("feed_id").equals(c.get("comment_object_id"))) list.add(c);
            Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : page(list, r)) out.add(commentJson(b, c, b.meOrNull(r)));
            Map<String, Object> answer = ok(obj("comment_list", out));
            answer.put("comment_count", String.valueOf(list.size()));
            return answer;
        });
        b.route(COMMENT + "DelComment", r -> {
            Map<String, Object> c = b.comments.get(r.get("comment_id"));
            if (c == null) throw new Fail(1, "评论不存在");
            if (!c.get("comment_subject_id").equals(b.me(r).get("user_id"))) throw new Fail(1, "只能删除自己的评论");
            b.comments.remove(r.get("comment_id"));
            b.likes.removeIf(l -> l.startsWith("3:" + c.get("comment_id") + ":"));
            return ok(null);
        });
        b.route("/qiumiService/like/likeApi/Toggle", r -> {
            Map<String, Object> me = b.me(r);
            String type = r.get("like_type"), oid = r.get("like_object_id");
            Map<String, Object> target = "3".equals(type) ? b.comments.get(oid) : "2".equals(type) ? b.feeds.get(oid) : null;
            if (target == null) throw new Fail(1, "点赞对象不存在");
            String key = type + ":" + oid + ":" + me.get("user_id");
            boolean liked = b.likes.add(key);
            if (!liked) b.likes.remove(key);
            Object owner = target.get("3".equals(type) ? "comment_subject_id" : "user_id");
            if (liked && !owner.equals(me.get("user_id"))) {
                Map<String, Object> fields = obj("like", likeJson(b, key), "feed", obj("feed_id",
                        target.get("3".equals(type) ? "comment_object_id" : "feed_id")));
                if ("3".equals(type)) fields.put("comment", commentJson(b, target, null));
                b.notify(owner, "6", "100", me, fields);
            }
            return ok(obj("is_like", liked ? "1" : "0", "like_id", Integer.toHexString(key.hashCode())));
        });
        b.route("/appService/like/likeApi/LikeList", r -> {
            List<Object> list = new ArrayList<>();
            for (String l : b.likes) if (l.startsWith(r.get("like_type") + ":" + r.get("like_object_id") + ":")) list.add(likeJson(b, l));
            Collections.reverse(list);
            return ok(page(list, r));
        });
        // users, as the feeds and the @ picker find and follow them
        b.route("/appService/user/follow", r -> {
            Map<String, Object> me = b.me(r);
            if (!b.users.containsKey(r.get("id")) || r.get("id").equals(me.get("user_id"))) throw new Fail(1, "不能关注该用户");
            String key = me.get("user_id") + ">" + r.get("id");
            boolean followed = b.follows.add(key);
            if (!followed) b.follows.remove(key);
            return ok(obj("isFollowed", followed ? "1" : "0"));
        });
        b.route("/appService/user/followed", r -> {
            Map<String, Object> me = b.me(r);
            String who = r.get("id").isEmpty() ? s(me.get("user_id")) : r.get("id");
            List<Object> list = new ArrayList<>();
            for (String f : b.follows) if (f.startsWith(who + ">")) list.add(b.userCard(f.substring(who.length() + 1), me));
            Collections.reverse(list);
            return ok(obj("result", page(list, r)));
        });
        b.route("/appService/user/userApi/findByLikeName", r -> {
            Map<String, Object> me = b.me(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : b.users.values())
                if (u != me && s(u.get("nick_name")).toLowerCase().contains(r.get("nick_name").toLowerCase()))
                    list.add(b.userCard(u.get("user_id"), me));
            if (list.isEmpty()) throw new Fail(4, "没有此用户");
            return ok(obj("result", page(list, r)));
        });
    }

    static String or(String v, String def) { return v.isEmpty() ? def : v; }

    /** The feed of that id, else a refusal. */
    static Map<String, Object> feed(Backend b, String id) {
        Map<String, Object> f = b.feeds.get(id);
        if (f == null) throw new Fail(1, "该动态已删除");
        return f;
    }

    /** A topic a feed names ({id, topic}): the stored one of that id or name, else a new one. */
    static Map<String, Object> topic(Backend b, Map<?, ?> sent) {
        Map<String, Object> t = b.topics.get(s(sent.get("id")));
        for (Map<String, Object> x : b.topics.values()) if (t == null && x.get("topic").equals(sent.get("topic"))) t = x;
        if (t == null) {
            if (s(sent.get("topic")).isEmpty()) throw new Fail(1, "话题不能为空");
            String id = b.newId();
            t = obj("id", id, "topic", sent.get("topic"), "topic_icon", "", "desc", "", "use_num", "0");
            b.topics.put(id, t);
        }
        t.put("use_num", String.valueOf(Integer.parseInt(s(t.get("use_num"))) + 1));
        return obj("id", t.get("id"), "topic", t.get("topic"));
    }

    /** A comment as the detail and the messages show it, seen by viewer (may be null). */
    static Map<String, Object> commentJson(Backend b, Map<String, Object> c, Map<String, Object> viewer) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        Map<String, Object> u = b.userCard(c.get("comment_subject_id"), viewer);
        out.put("comment_subject_name", u.get("nick_name"));
        out.put("comment_subject_avatar", u.get("avatar"));
        out.put("isVip", u.get("isVip"));
        out.put("comment_like_count", String.valueOf(b.countLikes("3", c.get("comment_id"))));
        out.put("is_liked", b.liked("3", c.get("comment_id"), viewer) ? "1" : "0");
        return out;
    }

    /** A like ("type:object id:user id") as the likers list shows it. */
    static Map<String, Object> likeJson(Backend b, String like) {
        String[] p = like.split(":");
        Map<String, Object> u = b.userCard(p[2], null);
        return obj("like_id", Integer.toHexString(like.hashCode()), "like_type", p[0], "like_object_id", p[1],
                "like_subject_id", p[2], "like_subject_name", u.get("nick_name"), "like_subject_avatar", u.get("avatar"),
                "isVip", u.get("isVip"));
    }

    /** Feeds newest first, those that match the filter (null: all). */
    static List<Map<String, Object>> newest(Backend b, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : b.feeds.values()) if (filter == null || filter.test(f)) list.add(f);
        Collections.reverse(list);
        return list;
    }

    static List<Object> feedPage(Backend b, List<Map<String, Object>> list, Backend.Req r, Map<String, Object> viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : page(list, r)) out.add(b.feedJson(f, viewer));
        return out;
    }

    static String tagNames(Map<String, Object> u) {
        StringBuilder sb = new StringBuilder();
        for (Object t : (List<?>) u.get("tag")) sb.append(sb.length() == 0 ? "" : " ").append(s(((Map<?, ?>) t).get("name")));
        return sb.toString();
    }
}
