package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.postcore.ah;

/**
 * Adds nothing; all message handling is inherited from ah.
 */
public class GreenplumLocalMessages extends ah
{
}
