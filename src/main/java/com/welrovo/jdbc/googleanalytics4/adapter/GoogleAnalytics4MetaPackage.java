/*
 * Meta package that passes its container up and makes GoogleAnalytics4MetaObject its native meta
 * object type.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaContainer;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaObjectBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaPackage;

public class GoogleAnalytics4MetaPackage extends MetaPackage {
    public GoogleAnalytics4MetaPackage(MetaContainer container) {
        super(container);
    }

    @Override
    public MetaObjectBase createNativeMetaObject() {
        // Each call returns a new object tied to this package.
        return new GoogleAnalytics4MetaObject(this);
    }
}
