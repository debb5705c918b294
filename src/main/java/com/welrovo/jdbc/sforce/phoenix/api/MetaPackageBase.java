package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaPackage;

/** A package of a part's native objects. */
public abstract class MetaPackageBase extends MetaPackage {
    /**
     * The package joins the context's metadata, which is read once here.
     */
    protected MetaPackageBase(MetadataContext context) {
        super(context.getMetaData());
    }

    public abstract MetaObjectBase createNativeMetaObject();
}
