package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.base.EscapeClause;
import com.welrovo.jdbc.greenplum.postcore.PostcoreEscapeTranslator;

/**
 * Passes every escape straight to the inherited standardTranslation.
 */
public class GreenplumEscapeTranslator extends PostcoreEscapeTranslator
{

	@Override
	public String translateEscape(EscapeClause escape)
	{
		return standardTranslation(escape);
	}
}
