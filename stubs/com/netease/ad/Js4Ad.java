/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): Js4Ad, the object that
 * NTESAdTest adds to its web view as "JSAD". The files call none of its methods, so it has none.
 */
package com.netease.ad;

public class Js4Ad {
}
