/*
 * Stand-in for the wristband SDK's RateOneDayInfo: a day's heart-rate record. The app imports it
 * but uses nothing of it.
 */
package com.yc.pedometer.info;

public class RateOneDayInfo {
}
