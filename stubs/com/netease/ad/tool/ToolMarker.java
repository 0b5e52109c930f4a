/*
 * Stand-in for a marker interface of the ad SDK (outside code that can't be had here):
 * NTESAdTest implements it; it has no members.
 */
package com.netease.ad.tool;

public interface ToolMarker {
}
