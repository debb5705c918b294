package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.base.l;
import com.welrovo.jdbc.greenplum.postcore.aa;

/**
 * Passes every escape straight to the inherited b translation.
 */
public class GreenplumEscapeTranslator extends aa
{

	@Override
	public String a(l escape)
	{
		return b(escape);
	}
}
