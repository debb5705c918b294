package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A package of native objects as the map builder walks it. */
public abstract class MetaPackage2 extends MetaPackageInfo {
}
