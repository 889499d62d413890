/*
 * Reads the device API level once and precomputes a flag for each threshold, exposed through
 * functions of the same names.
 */
package app.util

import android.os.Build

object SdkVersion {
    private val sdkInt = Build.VERSION.SDK_INT

    /**
     * Uses a strict less-than, so this is true up to API 23 and false from 24 (N).
     */
    private val isBeforeApi24 = sdkInt < Build.VERSION_CODES.N
    /**
     * Uses a strict greater-than, so each flag turns true only one level above its code: on API
     * 17, isAboveApi16 is true.
     */
    private val isAboveApi16 = sdkInt > Build.VERSION_CODES.JELLY_BEAN
    private val isAboveApi20 = sdkInt > Build.VERSION_CODES.KITKAT_WATCH
    private val isAboveApi22 = sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1
    private val isAboveApi23 = sdkInt > Build.VERSION_CODES.M
    private val isAboveApi28 = sdkInt > Build.VERSION_CODES.P

    fun isAboveApi28() = isAboveApi28
    fun isAboveApi23() = isAboveApi23
    fun isAboveApi22() = isAboveApi22
    fun isAboveApi20() = isAboveApi20
    fun isAboveApi16() = isAboveApi16
    fun isBeforeApi24() = isBeforeApi24
}
