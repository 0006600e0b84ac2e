/*
 * Lazily creates one shared instance under a lock and issues the contact-list GET, handing the
 * caller's JsonCallback straight to MyAsyncHttp so all parsing happens in the caller.
 */
package com.alrovan.icmp.demo.model;

import android.content.Context;

import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;

public class ContactModel {
    private static ContactModel model;
    private static final Object mLock = new Object();

    public static final ContactModel get() {
        synchronized (mLock) {
            if (model == null) {
                model = new ContactModel();
            }
        }
        return model;
    }

    /**
     * Appends the fixed query type=0 to the contacts endpoint; the response is not read here.
     */
    public void getContacts(Context context, JsonCallback jsonCallback) {
        MyAsyncHttp.get(context, Constant.BASEURL + Constant.CONTACTS + "?type=0", 100, jsonCallback);
    }
}
