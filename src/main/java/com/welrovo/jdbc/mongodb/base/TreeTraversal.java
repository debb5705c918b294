package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Walks an SqlNode tree and hands each node to a visitor, with the node's depth; the walk order
 * is the subclass's. A visitor returning false ends the walk.
 */
public abstract class TreeTraversal {
	private static String footprint = "$Revision$";

	/** Depth of the node being visited. */
	protected int depth;
	protected BaseSQLTreeTraversalVisitor visitor;
	protected BaseExceptions exceptions;

	public void setVisitor(BaseSQLTreeTraversalVisitor visitor) {
		this.visitor = visitor;
	}

	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/** Hands the node to the visitor; false ends the walk. */
	protected boolean visit(SqlNode node, int depth) throws SQLException {
		// With no visitor every node is accepted, so the walk runs to its end.
		return visitor == null || visitor.visit(node, depth);
	}
}
