/*
 * Reports the product name GoogleAnalytics4 and turns type ids into native type names through the
 * shared TypeFactory.
 */
package com.welrovo.jdbc.googleanalytics4;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.ProductConnection;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.NativeTypeInfo;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.TypeFactory;

public class GoogleAnalytics4ImplConnection extends ProductConnection {
    @Override
    public String getProductName() {
        return "GoogleAnalytics4";
    }

    @Override
    public String getNativeName(int typeId) {
        // The cast assumes the type info for typeId is a NativeTypeInfo; any other kind of info
        // throws ClassCastException.
        return ((NativeTypeInfo) TypeFactory.INSTANCE.getTypeInfo(typeId)).getExternalNativeName();
    }
}
