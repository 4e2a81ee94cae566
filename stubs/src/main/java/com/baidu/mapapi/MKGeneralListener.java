/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * the type BMapManager.init takes; this stand-in has no key server, so it reports nothing.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
