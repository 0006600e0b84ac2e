package com.alrovan.backend;

import com.google.gson.JsonObject;

/**
 * The IM server's chat routes (state under "im"): the user's groups and the chat pushes.
 * GET /im/groups answers the groups of state.im.groups that the caller is a member of (GroupBean list,
 * GroupRoutes.mine); POST /im/push (the pushUrl given at the
 * chat login) appends the push {chatId, title, content, badgeNumber, customs} to state.im.pushes.
 */
public class ImRoutes {
    public static void register(BackendServer b) {
        b.route("GET", "/im/groups", r -> GroupRoutes.mine(b, r));
        b.route("POST", "/im/push", r -> {
            im(b).getAsJsonArray("pushes").add(r.json());
            return "ok";
        });
    }

    static JsonObject im(BackendServer b) {
        return b.state.getAsJsonObject("im");
    }
}
