package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * Renders JDBC escape sequences. The render methods return null here and are
 * meant to be overridden.
 */

public class NativeExtension {
	private static String footprint = "$Revision$";

	protected AbstractStatement escapeHandler;
	private String escapedSql;
	private String escapedWhere;

	protected static final int KIND_NONE = 0;
	protected static final int KIND_SIMPLE = 1;
	protected static final int KIND_COMPLEX = 2;

	protected ErrorLogger errorLogger;
	protected BaseExceptions exceptions;

	/**
	 * Method reset.
	 */
	public void reset() {
	}

	/**
	 * Method setConnectionContext.
	 */
	public void setConnectionContext(ErrorLogger errorLogger) {
		this.errorLogger = errorLogger;
	}

	/**
	 * Method setExceptions.
	 */
	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/**
	 * Method setEscapeHandler.
	 */
	protected void setEscapeHandler(AbstractStatement sInst) {
		escapeHandler = sInst;
	}

	/**
	 * Method renderLiteral.
	 */
	public String renderLiteral(ColumnPathBuilder literal) throws SQLException {
		// The base render methods all return null, so escapedSql is null unless a subclass
		// overrides the matching method.
		return null;
	}

	/**
	 * Method renderFunction.
	 */
	public String renderFunction(FunctionEscape function) throws SQLException {
		return null;
	}

	/**
	 * Method renderSimple.
	 */
	public String renderSimple(DateLiteral elit) throws SQLException {
		return null;
	}

	/**
	 * Method renderChar.
	 */
	public String renderChar(CharEscape gex) throws SQLException {
		return null;
	}

	/**
	 * Method renderDate.
	 */
	public String renderDate(ServerInfo timeVal) throws SQLException {
		return null;
	}

	/**
	 * Method renderTimestamp.
	 */
	public String renderTimestamp(TimestampEscape stamp) throws SQLException {
		return null;
	}

	// Here we return some idea of how many operands are required.

	/**
	 * Method getOperandCount.
	 */
	public int getOperandCount(int opCode) {
		// Every opCode gets 2 here.
		return 2;
	}

	// Returns the column list in the form <EXPR> <ALIAS>, <EXPR> <ALIAS>, ...

	/**
	 * Method renderColumnList.
	 */
	public String renderColumnList(TokenParser tParser) throws SQLException {
		// Example: column a with alias x and column b with none give "a x, b"; no columns give "".
		boolean first = true;
		StringBuilder x = new StringBuilder("");

		while (tParser.advanceToValue()) {
			String colName = tParser.getRightText();
			String colAlias = tParser.getRightNextText();

			if (first) {
				first = false;
			} else {
				x.append(", ");
			}

			x.append(colName);
			if (colAlias != null) {
				x.append(" ");
				x.append(colAlias);
			}
		}

		return x.toString();
	}

	/**
	 * Method appendIndent.
	 */
	public void appendIndent(StringBuilder dst, int depth) {
	}

	// Renders a parsed WHERE clause. If there is no WHERE clause yet, the
	// whereClause parameter should be null and a new one is started. If there
	// is an existing clause, the terms are appended to it.

	/**
	 * Method renderWhere.
	 */
	private final String renderWhere(TokenParser tParser, String whereClause) {
		int exprTerms = 0; // # of " ) AND " joins - tells how many opening
						   // parentheses must be inserted afterwards.

		boolean noPredicate = whereClause == null;
		boolean firstKey;
		StringBuilder exprDst;

		// A null whereClause starts a fresh "WHERE ". Otherwise the terms are appended, and the
		// first of them is also joined with " ) AND ".
		if (noPredicate) {
			firstKey = true;
			exprDst = new StringBuilder("WHERE ");
		} else {
			firstKey = false;
			exprDst = new StringBuilder(whereClause);
		}

		while (tParser.advanceToKey()) {
			StringBuilder exprBuilder = new StringBuilder(tParser.getLeftText());

			// The token type is passed as the indent depth; appendIndent adds nothing unless
			// overridden.
			appendIndent(exprBuilder, tParser.getTokenType());

			// Join with the previous term unless this is the first one.
			if (firstKey) {
				firstKey = false;
			} else {
				exprDst.append(" ) AND ");
				exprTerms++;
			}

			// Write out the next term of the conjunction.
			exprDst.append(exprBuilder.toString());
		}

		// Insert one opening parenthesis at offset 6 for every join added.
		for (; exprTerms != 0; exprTerms--) {
			// Offset 6 is just past "WHERE ", so an existing clause has to start with that prefix.
			// Example: terms A, B, C give "WHERE A ) AND B ) AND C", and two inserts make "WHERE
			// ( (A ) AND B ) AND C".
			exprDst.insert(6, " (");
		}

		return exprDst.toString();
	}

	// Clients should call this and then retrieve the results using
	// the getEscapedSql and getEscapedWhere methods.

	/**
	 * Method parseEscape.
	 */
	public final void parseEscape(SqlNode node, String whereClause) throws SQLException {
		// Take action based on the kind at this node.
		switch (node.kind) {
			case EscapeContext.ESCAPE_NOOP_1:
			case EscapeContext.ESCAPE_NOOP_2:
			case EscapeContext.ESCAPE_NOOP_3: {
				DateLiteral dObj = new DateLiteral(node, exceptions);
				escapedSql = renderSimple(dObj);
				escapedWhere = null;
				break;
			}
			case EscapeContext.ESCAPE_FUNCTION: {
				FunctionEscape gex = new FunctionEscape(node, exceptions);
				escapedSql = renderFunction(gex);
				escapedWhere = null;
				break;
			}
			case EscapeContext.ESCAPE_COLUMNS: {
				TokenParser tp = new TokenParser(node, exceptions);
				escapedSql = renderColumnList(tp);
				// Only the column escape produces a WHERE clause; every other handled kind sets it
				// to null.
				escapedWhere = renderWhere(tp, whereClause);
				break;
			}
			case EscapeContext.ESCAPE_LITERAL_A:
			case EscapeContext.ESCAPE_LITERAL_B: {
				ColumnPathBuilder pb = new ColumnPathBuilder(node, exceptions);
				escapedSql = renderLiteral(pb);
				escapedWhere = null;
				break;
			}
			case EscapeContext.ESCAPE_CHAR: {
				CharEscape cEx = new CharEscape(node, exceptions);
				escapedSql = renderChar(cEx);
				escapedWhere = null;
				break;
			}
			case EscapeContext.ESCAPE_DATE: {
				ServerInfo serverInfo = new ServerInfo(node, exceptions);
				escapedSql = renderDate(serverInfo);
				escapedWhere = null;
				break;
			}
			case EscapeContext.ESCAPE_TIMESTAMP: {
				TimestampEscape stampEx = new TimestampEscape(node, exceptions);
				escapedSql = renderTimestamp(stampEx);
				escapedWhere = null;
				break;
			}
			// Unknown kinds only log, so escapedSql and escapedWhere keep the results of the
			// previous call.
			default:
				UtilDebug.logMessage("Unknown escape type.", false);
				break;
		}
	}

	// Public accessor for escaped SQL.

	/**
	 * Method getEscapedSql.
	 */
	public final String getEscapedSql() {
		return escapedSql;
	}

	// Public accessor for escaped Where-Clause.

	/**
	 * Method getEscapedWhere.
	 */
	public final String getEscapedWhere() {
		return escapedWhere;
	}

	/**
	 * Method supportsWhere.
	 */
	public boolean supportsWhere() {
		return false;
	}
}
