package com.welrovo.jdbc.ddcloud.util;

import java.util.ArrayList;

/**
 * The rows of parameter values of a batch, in the order they were added.
 */
public class RowList extends ArrayList<Object>
{
    /**
     * ArrayList is Serializable, so the subclass declares its own version.
     */
    private static final long serialVersionUID = 1L;
}
