package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;

/**
 * Information associated with a column
 */
public class DDCloudColumn extends BaseColumn {

    /**
     * Reads this column's values out of response messages through readFrom.
     */
    DDCloudData data;
    BaseDataValue value;
    // How the column can be used in a WHERE clause (the SEARCHABLE code of its type).
    short searchable;
}
