package com.gViewerX.util;

/**
 * Frame-rate statistics of a view. DongDeviceBase creates one and reads nothing from it yet.
 */
public class StatFPS {
}
