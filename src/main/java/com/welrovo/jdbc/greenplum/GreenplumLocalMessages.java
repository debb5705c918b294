package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.postcore.PostcoreLocalMessages;

/**
 * Adds nothing; all message handling is inherited from PostcoreLocalMessages.
 */
public class GreenplumLocalMessages extends PostcoreLocalMessages
{
}
