package com.dortevel.inmate.util;

/**
 * Marker for classes that hold the app's keys and fixed values. Every implementing class declares
 * the constants it uses itself, so the interface has no members.
 */
public interface Constant {
}
