/*
 * Treats a flat sibling chain, starting at parms, as a parameter list. The constructor calls
 * initOperands so that a subclass can point parms at its list. The counting, lookup and listing
 * methods then walk the chain: nodes of kind 1024 are parameters rendered through the inherited
 * formatter, and nodes of kind 1019 become ", " separators in parameterList. Any other kind is
 * skipped.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Description : Escape class for flat parameter lists.
 */

class ParameterEscape extends EscapeContext {
	private static String footprint = "$Revision$";

	SqlNode parms;

	public ParameterEscape(SqlNode node, BaseExceptions exceptions) {
		super(node, exceptions);
		// The base initOperands leaves parms null, which gives a count of 0, null from
		// parameterText and an empty parameterList.
		initOperands();
	}

	public final int getParameterCount() {
		int nCount = 0;
		SqlNode nd = parms;
		while (nd != null) {
			if (nd.kind == 1024) {
				nCount++;
			}
			nd = nd.getNextSibling();
		}
		return nCount;
	}

	public final StringBuilder parameterText(int ix_parm) {
		int nCount = 0;
		SqlNode nd = parms;
		while (nd != null) {
			if (nd.kind == 1024) {
				nCount++;
				// ix_parm counts from 1, so 1 is the first parameter; 0, negative numbers or any
				// number above the count return null.
				if (nCount == ix_parm) {
					return new StringBuilder().append(renderNode(nd));
				}
			}
			nd = nd.getNextSibling();
		}

		return null;
	}

	public final String parameterList() {
		StringBuilder result = new StringBuilder();
		SqlNode nd = parms;
		while (nd != null) {
			if (nd.kind == 1024) {
				result.append(renderNode(nd));
			} else if (nd.kind == 1019) {
				result.append(", ");
			}
			nd = nd.getNextSibling();
		}

		return new String(result);
	}

	// Subclasses locate their parameter list here.
	void initOperands() {
	}

	/**
	 * A render failure is raised as an unchecked exception wrapping the SQLException.
	 */
	private String renderNode(SqlNode nd) {
		try {
			return builder.render(nd, false, exceptions);
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
