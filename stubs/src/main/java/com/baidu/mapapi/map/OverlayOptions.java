// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): the common type of what
// can be added to a BaiduMap (markers, polylines).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
