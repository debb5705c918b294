package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaPackage;

/** An object that a package of a part creates. */
public abstract class MetaObjectBase extends MetaObject {
    /**
     * The package goes straight to the metadata MetaObject constructor.
     */
    protected MetaObjectBase(MetaPackage metaPackage) {
        super(metaPackage);
    }
}
