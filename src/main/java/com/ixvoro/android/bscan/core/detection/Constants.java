/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvoro.android.bscan.core.detection;

public class Constants {
}
