/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * a result type of MKSearchListener; this stand-in makes no such search.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
