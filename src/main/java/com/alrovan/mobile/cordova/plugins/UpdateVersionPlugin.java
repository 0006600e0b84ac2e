/*
 * Exposes app version update actions to JavaScript through an UpdateManager tied to the current
 * Activity. execute accepts checkVersion, isUpdating and doUpdating, posts each to the UI thread
 * and returns false for any other action. Every branch gets its manager through getManager.
 */
package com.alrovan.mobile.cordova.plugins;

import com.alrovan.mobile.utils.UpdateManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionPlugin extends CordovaPlugin {
    UpdateManager manager;
    /**
     * Synchronized so callers share one manager. A new one is built when none exists or when the
     * manager's Activity is no longer the current one, so it is not reused across Activity
     * instances.
     */
    synchronized UpdateManager getManager() {
        if(manager == null){
            manager = new UpdateManager(cordova.getActivity());
        }else {
            if(manager.getActivity() != cordova.getActivity() )
                manager = new UpdateManager(cordova.getActivity());
        }
        return manager;
    }

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext){
        boolean result = true;
        if ("checkVersion".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONObject keyValues = args.getJSONObject(0);
                        // false is passed as the second argument. success("ok") is sent only if
                        // this call returns without throwing, because the catch returns early
                        // after sending the error.
                        getManager().checkUpdateInfo(keyValues,false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callbackContext.error(ex.getMessage());
                        return;
                    }

                    callbackContext.success("ok");
                }
            });

        } else if("isUpdating".equals(action)){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isUpdating = getManager().isRunning();
                    JSONObject rtn = new JSONObject();
                    try {
                        rtn.put("updating",isUpdating);
                        callbackContext.success(rtn);
                    }catch (JSONException ex){
                        ex.printStackTrace();
                        callbackContext.error("error:" + ex.getMessage());
                    }
                }
            });
        }else if("doUpdating".equals(action)){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject keyValues = args.getJSONObject(0);
                        // Both url and forceUpdate are required in args[0]; a missing key is
                        // reported through callbackContext.error.
                        getManager().doDownload(keyValues.getString("url"),keyValues.getBoolean("forceUpdate"));
                    }catch (JSONException ex){
                        ex.printStackTrace();
                        callbackContext.error("error:" + ex.getMessage());
                    }
                }
            });
        }else {
            result = false;
        }

        // true tells Cordova the action was recognised; the reply comes later from the posted
        // Runnable.
        return result;
    }

}
