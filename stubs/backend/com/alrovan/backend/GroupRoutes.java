package com.alrovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The IM server's group routes (state under "im"). Each group of im.groups keeps its members
 * (GroupMemberBean: memberId = the user's server id, account, remark, nickName, headImage,
 * notification), the first one being its owner. The caller is the user that im.tokens names for the
 * request's "token" header; new members come from the user profiles im.profiles; im.orgGroups holds the
 * organization a group belongs to.
 * GET    /im/groups/{id}/members              the members
 * POST   /im/groups/{id}/members {ids}        adds the users of the comma-separated ids
 * DELETE /im/groups/{id}/members              the caller leaves; the owner dismisses the group
 * DELETE /im/groups/{id}/members/{ids}        removes those members
 * PUT    /im/groups/{id} {groupName}          renames the group
 * PUT    /im/groups/{id}/notification/on|off  the caller's not-disturb on (notification false) or off
 * GET    /em/organization/org-group/{id}      the group's organization, "" for none
 * GET    /im/groups (ImRoutes, mine)          the groups the caller is a member of
 */
public class GroupRoutes {
    interface GroupHandler {
        Object handle(BackendServer.Request r, JsonObject group) throws Exception;
    }

    public static void register(final BackendServer b) {
        route(b, "GET", "/im/groups/([^/]+)/members", (r, g) -> g.get("members"));
        route(b, "POST", "/im/groups/([^/]+)/members", (r, g) -> {
            JsonObject users = ImRoutes.im(b).getAsJsonObject("profiles");
            List<String> ids = Arrays.asList(r.json().get("ids").getAsString().split(","));
            for (String id : ids) {
                if (!users.has(id)) {
                    return new BackendServer.Reply(404, "no user " + id);
                }
            }
            for (String id : ids) {
                if (member(g, id) == null) {
                    JsonObject user = users.getAsJsonObject(id);
                    JsonObject m = new JsonObject();
                    m.addProperty("memberId", id);
                    m.addProperty("account", user.get("account").getAsString());
                    m.addProperty("remark", user.get("name").getAsString());
                    m.addProperty("nickName", user.get("name").getAsString());
                    m.addProperty("headImage", user.get("headImageContent").getAsString());
                    m.addProperty("notification", true);
                    g.getAsJsonArray("members").add(m);
                }
            }
            return g.get("members");
        });
        route(b, "DELETE", "/im/groups/([^/]+)/members", (r, g) -> {
            JsonObject me = member(g, me(b, r));
            if (me == null) {
                return new BackendServer.Reply(403, "not a member");
            }
            JsonArray members = g.getAsJsonArray("members");
            if (members.get(0).equals(me)) {
                ImRoutes.im(b).getAsJsonArray("groups").remove(g);
            } else {
                members.remove(me);
            }
            return "ok";
        });
        route(b, "DELETE", "/im/groups/([^/]+)/members/([^/]+)", (r, g) -> {
            for (String id : r.group(2).split(",")) {
                g.getAsJsonArray("members").remove(member(g, id));
            }
            return g.get("members");
        });
        route(b, "PUT", "/im/groups/([^/]+)", (r, g) -> {
            g.addProperty("groupName", r.json().get("groupName").getAsString());
            return g;
        });
        route(b, "PUT", "/im/groups/([^/]+)/notification/(on|off)", (r, g) -> {
            boolean notification = r.group(2).equals("off");
            g.addProperty("notification", notification);
            JsonObject me = member(g, me(b, r));
            if (me != null) {
                me.addProperty("notification", notification);
            }
            return g;
        });
        b.route("GET", "/em/organization/org-group/([^/]+)", r -> {
            JsonElement org = ImRoutes.im(b).getAsJsonObject("orgGroups").get(r.group(1));
            return org == null ? "" : org;
        });
    }

    /** The groups of im.groups that the caller is a member of (all groups that list no members). */
    static JsonArray mine(BackendServer b, BackendServer.Request r) {
        JsonArray mine = new JsonArray();
        for (JsonElement group : ImRoutes.im(b).getAsJsonArray("groups")) {
            if (!group.getAsJsonObject().has("members") || member(group.getAsJsonObject(), me(b, r)) != null) {
                mine.add(group);
            }
        }
        return mine;
    }

    private static void route(final BackendServer b, String method, String path, final GroupHandler handler) {
        b.route(method, path, r -> {
            for (JsonElement group : ImRoutes.im(b).getAsJsonArray("groups")) {
                if (group.getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
                    return handler.handle(r, group.getAsJsonObject());
                }
            }
            return new BackendServer.Reply(404, "no group " + r.group(1));
        });
    }

    /** The server id of the user the request's token belongs to, or null. */
    private static String me(BackendServer b, BackendServer.Request r) {
        JsonElement id = ImRoutes.im(b).getAsJsonObject("tokens").get(String.valueOf(r.header("token")));
        return id == null ? null : id.getAsString();
    }

    private static JsonObject member(JsonObject group, String memberId) {
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }
}
