// Stand-in for the Baidu location SDK's BDAbstractLocationListener (com.baidu.location): the
// listener a LocationClient calls with each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
