/*
 * Seven priority levels, split into UI and background groups.
 */
package com.zallenex.yyr.download;

public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW, DEFAULT,
    BG_TOP, BG_NORMAL, BG_LOW
}
