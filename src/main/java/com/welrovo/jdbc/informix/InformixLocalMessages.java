/*
 * Holds the driver's local error codes as constants, numbered down one at a time from -50000 to
 * -49993. In this document only ERR_UNSUPPORTED_TYPE is used, raised by toServerType and readValue
 * with SQL state HY000.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseLocalMessages;

/**********************************************************************************/
public class InformixLocalMessages extends BaseLocalMessages
{
	//	Local errors for the Informix engine.
	public final static int ERR_INTERNAL								= -50000;
	public final static int ERR_PROTOCOL								= -49999;
	public final static int ERR_CONNECTION								= -49998;
	public final static int ERR_UNSUPPORTED_TYPE						= -49997;
	public final static int ERR_INVALID_STATE							= -49996;
	public final static int ERR_BAD_PARAMETER							= -49995;
	public final static int ERR_DATA_CONVERSION							= -49994;
    public final static int ERR_TIMEOUT									= -49993;
}//InformixLocalMessages
