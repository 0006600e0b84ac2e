// Stand-in for the chat SDK's contact manager: a friend request goes to the chat server (EMServerSide records
// it); the contact list is the one the server keeps for the logged-in user.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    public void addContact(String username, String reason) throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        if (!EMServerSide.users.containsKey(username)) {
            throw new HyphenateException(204, "User does not exist");
        }
        EMServerSide.contactRequests.add(new String[]{me, username, reason});
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        List<String> contacts = EMServerSide.contacts.get(me);
        return contacts == null ? new ArrayList<String>() : new ArrayList<>(contacts);
    }
}
