/*
 * Base for the escape wrappers. It keeps the parsed SqlNode, the exception source and a fresh
 * SqlNodeFormatter for subclasses. getNodeType reports the node's kind, which
 * NativeExtension.parseEscape compares with the ESCAPE_ constants to choose which wrapper to
 * build.
 */
package com.welrovo.jdbc.mongodb.base;

/**
 * Description : Base of the escape classes; holds the parsed escape node.
 * <p>
 *
 */

public class EscapeContext {
	private static String footprint = "$Revision$";

	/**
	 * NativeExtension.parseEscape handles these three kinds in one case and wraps each of them in
	 * a DateLiteral.
	 */
	public static final int ESCAPE_NOOP_1 = 8193;
	public static final int ESCAPE_NOOP_2 = 8194;
	public static final int ESCAPE_NOOP_3 = 8196;

	public static final int ESCAPE_FUNCTION = 8200;
	public static final int ESCAPE_COLUMNS = 8208;
	public static final int ESCAPE_LITERAL_A = 8209;
	public static final int ESCAPE_LITERAL_B = 8210;
	public static final int ESCAPE_CHAR = 8212;
	public static final int ESCAPE_DATE = 8213;
	public static final int ESCAPE_TIMESTAMP = 8214;

	BaseExceptions exceptions;
	SqlNodeFormatter builder;
	SqlNode node;

	public EscapeContext(SqlNode node, BaseExceptions exceptions) {
		this.node = node;
		this.exceptions = exceptions;
		builder = new SqlNodeFormatter();
	}

	public final int getNodeType() {
		return node.kind;
	}

}
