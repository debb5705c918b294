/*
 * Native metadata object that only forwards its package to MetaObjectBase;
 * GoogleAnalytics4MetaPackage creates it.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaObjectBase;

public class GoogleAnalytics4MetaObject extends MetaObjectBase {
    public GoogleAnalytics4MetaObject(GoogleAnalytics4MetaPackage metaPackage) {
        super(metaPackage);
    }
}
