/*
 * Column definition that carries no constraints: it reports no referenced table and is never a
 * primary key, and every parse, finish and constraint setter accepts its arguments and changes
 * nothing.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.StatementParser;

class MongoDBColumnDefinition extends ColumnDefinition {

	private static String footprint = "$Revision$"; //$NON-NLS-1$

	@Override
	public AbstractTableMetadata getReferencing() {
		return null;
	}

	@Override
	public void setPrimaryKeyConstraint() throws ConversionException {
	}

	@Override
	public boolean isPrimaryKey() {
		return false;
	}

	/**
	 * strValue and parser are ignored, so any ANSI text passed in leaves the definition as it was.
	 */
	@Override
	public void parseAnsi(AbstractPhoenixSession session, AbstractTableMetadata tableMeta, String strValue, StatementParser parser)
			throws ConversionException {
	}

	@Override
	public void setUniqueConstraint() throws ConversionException {
	}

	@Override
	public void setReferencingConstraint(AbstractTableMetadata referencing) throws ConversionException {
	}

	@Override
	public void finishParse(AbstractPhoenixSession session) throws ConversionException {
	}

}
