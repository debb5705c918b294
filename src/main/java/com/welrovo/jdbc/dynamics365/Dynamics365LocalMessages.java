/*
 * Adds two consecutive error codes, 10500 and 10501, to the OData local messages.
 */
package com.welrovo.jdbc.dynamics365;

import com.welrovo.jdbc.dynamics365.pxodata.ODataLocalMessages;

public class Dynamics365LocalMessages extends ODataLocalMessages {
    public static final int errorCodeFirst = 10500;

    public static final int errorCodeSecond = 10501;
}
