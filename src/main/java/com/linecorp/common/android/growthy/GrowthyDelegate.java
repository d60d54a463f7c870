package com.linecorp.common.android.growthy;

/**
 * Callback through which the LG SDK version string is obtained.
 */
public interface GrowthyDelegate {
    /**
     * retrieves LG SDK Version.
     */
    public String getLGSDKVersion();
}
