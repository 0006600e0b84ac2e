/*
 * Bridges JavaScript calls to a serial-port UHF RFID reader and a 2D barcode scanner. execute
 * hands each call to a worker thread, and executeAction routes it to one handler method by action
 * name. serialPortList must run before either connect method, because both look the port name up
 * in the mPortList and entryValues it fills. initRFID creates the EPC list and registers the
 * inventory observer, and listener stores the callback that the observer pushes each new tag to.
 * startEndRFID then runs repeated inventory rounds, refreshRFID resets the tag list, and
 * destroyRFID unregisters, disconnects and releases the modules.
 */
package com.yk.vorgea;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.module.interaction.ModuleConnector;
import com.nativec.tools.ModuleManager;
import com.nativec.tools.SerialPortFinder;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;
import com.xdl2d.scanner.TDScannerConnector;
import com.xdl2d.scanner.TDScannerHelper;
import com.xdl2d.scanner.callback.RXCallback;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vorgea extends CordovaPlugin {

    /**
     * Both connectors are static, so every instance of this plugin shares them, and destroyRFID
     * disconnects both together.
     */
    public static ModuleConnector connector = new ReaderConnector();
    public static ModuleConnector scannerconnector = new TDScannerConnector();
    private ArrayAdapter adapter;
    private ArrayList<String> data;
    private List<String> epcIds;
    CallbackContext mCallbackContext;
    private RFIDReaderHelper mReaderHelper;
    private TDScannerHelper mScanner;
    private SerialPortFinder mSerialPortFinder;
    private List<String> mPortList = new ArrayList<>();
    private String[] entries = null;
    private String[] entryValues = null;
    private int mPosPort = -1;
    /**
     * Starts at 115200 and is overwritten by the baud value of each connectSerialPort call.
     */
    private int baud = 115200;
    private int scannerPosPort = -1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            data.add((String) msg.obj);
            adapter.notifyDataSetChanged();
        }

        ;
    };
    RXCallback ref = new RXCallback() {
        @Override
        public void callback(byte[] bytes) {
        }
    };
    /**
     * Turns decoded scanner bytes into text prefixed with "2D : " and posts it to mHandler, which
     * appends it to data and refreshes adapter.
     */
    RXCallback callback = new RXCallback() {
        @Override
        public void callback(byte[] bytes) {
            Log.d("2D", "get 2D");
            Message message = Message.obtain();
            message.obj = "2D : " + new String(bytes);
            mHandler.sendMessage(message);
        }
    };


    // 循环扫描
    private volatile boolean mIsLoopInventory = false;

    // 读写器观察类
    private RXObserver mInventoryObserver = new RXObserver() {

        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            // Only an EPC not seen before is recorded and reported, so "count" is the number of
            // distinct tags: the third new tag sends count 3.
            if (!epcIds.contains(tag.strEPC)) {
                Log.e("---", tag.strEPC);
                // 防重复
                epcIds.add(tag.strEPC);
                // Stays null until the listener action has run; until then tags are still added to
                // epcIds but nothing is sent to JavaScript.
                if (mCallbackContext != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("count", epcIds.size());
                        jsonObject.put("epcId", tag.strEPC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    // Keeping the callback lets one listener call receive a result for every later
                    // tag instead of only the first.
                    pluginResult.setKeepCallback(true); // Keep callback
                    mCallbackContext.sendPluginResult(pluginResult);
                }
            }

        }

        @Override
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
            // Starting the next round when one ends keeps inventory running; clearing the flag
            // stops only the next round, not the one in progress.
            if (mIsLoopInventory) {
                mReaderHelper.realTimeInventory(ReaderSetting.newInstance().btReadId, (byte) 1);
            }
        }

        @Override
        protected void onExeCMDStatus(byte cmd, byte status) {


        }


    };

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        final Action parsedAction;
        try {
            // An action name outside the enum returns false, which tells Cordova the action is not
            // handled.
            parsedAction = Action.valueOf(action);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // A one-element array lets the worker thread's Runnable assign the parsed object while
        // still capturing a final variable.
        final JSONObject[] jsonObject = {null};
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Only the first argument is read. If it is missing or not a JSON object,
                    // jsonObject stays null; handlers that read fields then throw, and the catch
                    // below reports that through callbackContext.error.
                    jsonObject[0] = new JSONObject(args.get(0).toString());
                } catch (Exception e) {

                }
                try {
                    executeAction(parsedAction, jsonObject[0], callbackContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.toString());
                }
            }
        });
        return true;
    }

    private boolean executeAction(Action action, JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case serialPortList:
                serialPortList(jsonObject, callbackContext);
                break;
            case connectSerialPort:
                connectSerialPort(jsonObject, callbackContext);
                break;
            case initRFID:
                initRFID(jsonObject, callbackContext);
                break;
            case initScanner:
                initScanner(jsonObject, callbackContext);
                break;
            case startEndRFID:
                startEndRFID(jsonObject, callbackContext);
                break;
            case refreshRFID:
                refreshRFID(jsonObject, callbackContext);
                break;
            case destroyRFID:
                destroyRFID(jsonObject, callbackContext);
                break;
            case listener:
                listener(jsonObject, callbackContext);
                break;
            case connectScannerSerialPort:
                connectScannerSerialPort(jsonObject,callbackContext);
                break;
            default:
                // Reached by getEPCId, which is in the enum but has no case here.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                break;
        }
        return true;
    }

    private enum Action{
        serialPortList,connectSerialPort,initRFID,initScanner,startEndRFID,getEPCId,refreshRFID,destroyRFID,listener,connectScannerSerialPort
    }

    /**
     * The device names are both sent back and kept in mPortList, whose index lines up with
     * entryValues; the connect methods rely on this to turn a name into a device path.
     */
    private void serialPortList(JSONObject jsonObject, CallbackContext callbackContext){
        mSerialPortFinder = new SerialPortFinder();
        entries = mSerialPortFinder.getAllDevices();
        entryValues = mSerialPortFinder.getAllDevicesPath();
        JSONArray jsonArray = new JSONArray();
        mPortList.clear();
        for (int i = 0; i < entries.length; i++) {
            jsonArray.put(entries[i]);
            mPortList.add(entries[i]);
        }
        callbackContext.success(jsonArray);
    }


    /**
     * 连接串口
     */
    private void connectSerialPort(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        String port = jsonObject.getString("port");
        baud = jsonObject.getInt("baud");
        // A port name not in the listing gives -1, which takes the error branch.
        mPosPort = mPortList.indexOf(port);

        if (mPosPort < 0) {
            showToast("串口参数设置错误");
            callbackContext.error("串口参数设置错误");
        } else {
            try {
                // The path, not the display name, is opened: for index 2 this opens
                // entryValues[2].
                boolean isConn = connector.connectCom(entryValues[mPosPort], baud);
                if (isConn) {
                    try {
                        // If marking the UHF module as on throws, the freshly opened port is
                        // closed again so it is not left connected after a failed call.
                        ModuleManager.newInstance().setUHFStatus(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        connector.disConnect();
                        callbackContext.error("连接失败");
                        return;
                    }
                    ModuleManager.newInstance().setUHFStatus(true);
                    callbackContext.success();
                } else {
                    showToast("连接失败");
                    callbackContext.error("连接失败");
                }
            } catch (SecurityException e) {
                showToast("该串口号没有读写权限");
                callbackContext.error("该串口号没有读写权限");
            } catch (InvalidParameterException e) {
                showToast("请先配置");
                callbackContext.error("请先配置");
            }
        }
    }
    /**
     * 连接串口
     */
    private void connectScannerSerialPort(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        String port = jsonObject.getString("port");
        // A local baud, so opening the scanner leaves the RFID baud field unchanged.
        int scannerbaud= jsonObject.getInt("baud");
        scannerPosPort = mPortList.indexOf(port);
        try {
            // The UHF status is cleared before the scanner port is opened.
            if (ModuleManager.newInstance().getUHFStatus()){
                ModuleManager.newInstance().setUHFStatus(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Please exit UHFDemo first!");
            callbackContext.error("Please exit UHFDemo first!");
            return;
        }
        if (scannerPosPort < 0) {
            showToast("串口参数设置错误");
            callbackContext.error("串口参数设置错误");
        } else {
            try {
                boolean isConn = scannerconnector.connectCom(entryValues[scannerPosPort], scannerbaud);
                if (isConn) {
                    try {
                        // The same rollback as the RFID connection: the port is closed if the scan
                        // status cannot be set.
                        ModuleManager.newInstance().setScanStatus(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        scannerconnector.disConnect();
                        callbackContext.error("连接失败");
                        return;
                    }
                    ModuleManager.newInstance().setScanStatus(true);
                    callbackContext.success();
                } else {
                    showToast("连接失败");
                    callbackContext.error("连接失败");
                }
            } catch (SecurityException e) {
                showToast("该串口号没有读写权限");
                callbackContext.error("该串口号没有读写权限");
            } catch (InvalidParameterException e) {
                showToast("请先配置");
                callbackContext.error("请先配置");
            }
        }
    }

    private void initScanner(JSONObject jsonObject,CallbackContext callbackContext){
        ModuleManager.newInstance().setScanStatus(true);
        mScanner = TDScannerHelper.getDefaultHelper();
        // This local callback captures the callbackContext of this initScanner call, so every scan
        // goes to that JavaScript callback rather than to mCallbackContext.
        RXCallback callback = new RXCallback() {
            @Override
            public void callback(byte[] bytes) {
                // new String(bytes) decodes with the platform default charset.
                Log.e("2D==", new String(bytes));
                // Keeps the callback open so that each later code read reaches it too.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, new String(bytes));
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        };
        mScanner.regist2DCodeData(callback);
    }




    private void initRFID(JSONObject jsonObject, CallbackContext callbackContext) {
        // A new list on every call, so calling initRFID again also drops all tags recorded so far.
        epcIds = Collections.synchronizedList(new ArrayList<>());
        try {
            Log.d("TAG", "TAG" + mInventoryObserver.toString() );
            mReaderHelper = RFIDReaderHelper.getDefaultHelper();
            // The observer is a single field, so the same instance is registered again on every
            // initRFID call.
            mReaderHelper.registerObserver(mInventoryObserver);
            Log.d("TAG", "TAG");
            callbackContext.success();
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    private void listener(JSONObject jsonObject, CallbackContext callbackContext) {
        // Only the most recent listener call receives tag results; an earlier callback stops
        // getting them.
        mCallbackContext = callbackContext;
    }
    /**
     * uhf  是否开启
     */
    private void startEndRFID(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        // Any value other than "start" stops looping. Starting needs initRFID first, or
        // mReaderHelper is null and the exception is reported through the error callback.
        String state = jsonObject.getString("state");
        if ( "start".equals(state)) {
            mIsLoopInventory = true;
            // Only the first round is started here; later rounds come from onInventoryTagEnd while
            // the flag stays true.
            mReaderHelper.realTimeInventory(ReaderSetting.newInstance().btReadId, (byte) 1);
        } else {
            mIsLoopInventory = false;
        }
        callbackContext.success();
    }

    private void refreshRFID(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
            // Clearing lets tags already seen be reported again with counts starting from 1.
            epcIds.clear();
            JSONObject result = new JSONObject();
            // Read right after clear, so this is normally 0.
            result.put("count",epcIds.size());
            callbackContext.success(result);
    }

    private void destroyRFID(JSONObject jsonObject, CallbackContext callbackContext) {
        if (mReaderHelper != null) {
            // Unregistering first stops tag callbacks before the ports close underneath them.
            mReaderHelper.unRegisterObserver(mInventoryObserver);
        }
        if (connector != null){
            connector.disConnect();
        }
        if (scannerconnector != null){
            scannerconnector.disConnect();
        }
        ModuleManager.newInstance().setScanStatus(false);
        ModuleManager.newInstance().setUHFStatus(false);
        // Both statuses are cleared before release, and the result is success whichever
        // connections were actually open.
        ModuleManager.newInstance().release();
        callbackContext.success();
    }

    public void showToast(final String text) {
        // Handlers run on Cordova's thread pool, but a Toast must be created on the UI thread, so
        // it is posted there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cordova.getActivity(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

}
