package com.alrovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The IM server's contact and user routes (state under "im"). The caller is the user that im.tokens
 * names for the request's "token" header (401 for an unknown token). im.profiles holds each user's profile by server id
 * (UserInfoBean: id, name, account, phone, email, jobName, headImageContent, sex{code});
 * im.contacts each user's contacts (ContactsBean: toUserId, toAccount, remark, headImage);
 * im.applications the friend requests sent {fromUserId, toUserId, type}.
 * GET    /im/contacts?type=0               the caller's contacts (type 0: friends; other types have none)
 * GET    /im/groups/members/info?userId=   the profile with status{code}: 4 the caller, 0 a contact,
 *                                          1 a friend request sent and open, 3 anyone else
 * DELETE /im/contacts/{id}                 removes that contact of the caller
 * POST   /im/contacts/application {toUserId, type}  sends a friend request
 */
public class ContactRoutes {
    interface CallerHandler {
        Object handle(BackendServer.Request r, String me) throws Exception;
    }

    public static void register(final BackendServer b) {
        route(b, "GET", "/im/contacts", (r, me) -> "0".equals(r.param("type")) ? contacts(b, me) : new JsonArray());
        route(b, "GET", "/im/groups/members/info", (r, me) -> {
            JsonElement profile = im(b).getAsJsonObject("profiles").get(String.valueOf(r.param("userId")));
            if (profile == null) {
                return new BackendServer.Reply(404, "no user " + r.param("userId"));
            }
            JsonObject info = profile.getAsJsonObject().deepCopy();
            JsonObject status = new JsonObject();
            status.addProperty("code", status(b, me, r.param("userId")));
            info.add("status", status);
            return info;
        });
        route(b, "DELETE", "/im/contacts/([^/]+)", (r, me) -> {
            JsonObject contact = contact(b, me, r.group(1));
            if (contact == null) {
                return new BackendServer.Reply(404, "no contact " + r.group(1));
            }
            contacts(b, me).remove(contact);
            return "ok";
        });
        route(b, "POST", "/im/contacts/application", (r, me) -> {
            String to = r.json().get("toUserId").getAsString();
            if (!im(b).getAsJsonObject("profiles").has(to)) {
                return new BackendServer.Reply(404, "no user " + to);
            }
            JsonObject application = r.json();
            application.addProperty("fromUserId", me);
            im(b).getAsJsonArray("applications").add(application);
            return "ok";
        });
    }

    private static int status(BackendServer b, String me, String userId) {
        if (userId.equals(me)) {
            return 4;
        }
        if (contact(b, me, userId) != null) {
            return 0;
        }
        for (JsonElement a : im(b).getAsJsonArray("applications")) {
            JsonObject application = a.getAsJsonObject();
            if (application.get("toUserId").getAsString().equals(userId) && application.get("fromUserId").getAsString().equals(me)) {
                return 1;
            }
        }
        return 3;
    }

    /** The contacts of user me (a new empty list for a user with none). */
    private static JsonArray contacts(BackendServer b, String me) {
        JsonObject all = im(b).getAsJsonObject("contacts");
        if (!all.has(me)) {
            all.add(me, new JsonArray());
        }
        return all.getAsJsonArray(me);
    }

    private static JsonObject contact(BackendServer b, String me, String userId) {
        for (JsonElement c : contacts(b, me)) {
            if (c.getAsJsonObject().get("toUserId").getAsString().equals(userId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands the handler the server id of the user the request's token belongs to. */
    private static void route(final BackendServer b, String method, String path, final CallerHandler handler) {
        b.route(method, path, r -> {
            JsonElement me = im(b).getAsJsonObject("tokens").get(String.valueOf(r.header("token")));
            return me == null ? new BackendServer.Reply(401, "unknown token") : handler.handle(r, me.getAsString());
        });
    }

    private static JsonObject im(BackendServer b) {
        return ImRoutes.im(b);
    }
}
