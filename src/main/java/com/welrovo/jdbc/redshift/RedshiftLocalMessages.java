/*
 * An empty subclass adding nothing to PostcoreLocalMessages.
 */
package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.redshift.postcore.PostcoreLocalMessages;

public class RedshiftLocalMessages extends PostcoreLocalMessages
{
}
