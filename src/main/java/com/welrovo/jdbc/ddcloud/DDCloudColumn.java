package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;

/**
 * Information associated with a column
 */
public class DDCloudColumn extends BaseColumn {

    DDCloudData dataDatum;
    BaseDataValue value;
}
