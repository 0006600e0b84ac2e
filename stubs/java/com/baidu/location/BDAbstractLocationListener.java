// Stand-in for the Baidu location SDK's listener: told of every fix on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
