/*
 * Supplies the base configuration class with a resource path ending in .rest and a fixed 16-byte
 * expected checksum.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.ConfigBase;

public class GoogleAnalytics4Config extends ConfigBase {
    @Override
    public String getConfigPath() {
        return "/com/welrovo/jdbc/googleanalytics4/googleanalytics4.rest";
    }

    @Override
    public byte[] getExpectedChecksum() {
        // A new array is built on each call, so a caller changing it cannot affect later calls.
        return new byte[]{-18, 21, 115, -28, -69, -73, 46, -34, -46, -78, 58, 83, 7, 97, -11, 105};
    }
}
