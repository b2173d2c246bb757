/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's OnTrackListener: answers about recorded tracks.
 * The app only declares a field of this type.
 */
package com.baidu.trace;

public abstract class OnTrackListener {
}
