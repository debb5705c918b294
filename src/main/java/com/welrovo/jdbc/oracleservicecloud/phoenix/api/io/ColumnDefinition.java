/*
 * Base for a column parsed from a CREATE or ALTER TABLE. It stores the column name, while
 * subclasses parse the ANSI column text through the parser, finish it against the session, and
 * record primary key, unique and foreign key constraints.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ForeignKey;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.parser.Parser;

/** A column of a CREATE/ALTER TABLE, parsed by the driver. */
public abstract class ColumnDefinition {
	/**
	 * Null until setName is called; nothing else here assigns it.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract void parseAnsi(AbstractServiceSession session, ForeignKey prev, String columnName, Parser parser)
			throws ServiceException;

	public abstract void finishParse(AbstractServiceSession session) throws ServiceException;

	public abstract void setPrimaryKeyConstraint() throws ServiceException;

	public abstract void setUniqueConstraint() throws ServiceException;

	public abstract void setReferencingConstraint(ForeignKey referencing) throws ServiceException;

	public abstract boolean isPrimaryKey();

	public abstract ForeignKey getReferencing();
}
