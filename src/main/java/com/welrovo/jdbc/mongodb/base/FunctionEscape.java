/*
 * Wraps a function escape node and exposes the function name token, the parameter list and a
 * ready-made call text. Construction runs through ParameterEscape, whose constructor calls the
 * initOperands override here to set parms. The parameter helpers inherited from ParameterEscape
 * then walk that sibling chain. FUNCTION_NAMES and the FUNC_ constants form a lookup table from
 * names to codes, and indexOfFunction searches it.
 */
package com.welrovo.jdbc.mongodb.base;

/**
 * Function escape: gives access to the function name and its parameters.
 *
 */

public class FunctionEscape extends ParameterEscape {
	private static String footprint = "$Revision$";

	// Known function names for simple function mappings.
	public static final String[] FUNCTION_NAMES = {
			"ABS", // 0
			"ACOS", // 1
			"ASCII", // 2
			"ASIN", // 3
			"ATAN", // 4
			"ATAN2", // 5
			"BIT_LENGTH", // 6
			"CEILING", // 7
			"CHAR", // 8
			"CHAR_LENGTH", // 9
			"CHARACTER_LENGTH", // 10
			"CONCAT", // 11
			"CONVERT", // 12
			"COS", // 13
			"COT", // 14
			"CURDATE", // 15
			"CURRENT_DATE", // 16
			"CURRENT_TIME", // 17
			"CURRENT_TIMESTAMP", // 18
			"CURTIME", // 19
			"DATABASE", // 20
			"DAYNAME", // 21
			"DAYOFMONTH", // 22
			"DAYOFWEEK", // 23
			"DAYOFYEAR", // 24
			"DEGREES", // 25
			"DIFFERENCE", // 26
			"EXP", // 27
			"EXTRACT", // 28
			"FLOOR", // 29
			"HOUR", // 30
			"IFNULL", // 31
			"INSERT", // 32
			"LCASE", // 33
			"LEFT", // 34
			"LENGTH", // 35
			"LOCATE", // 36
			"LOG", // 37
			"LOG10", // 38
			"LTRIM", // 39
			"MINUTE", // 40
			"MOD", // 41
			"MONTH", // 42
			"MONTHNAME", // 43
			"NOW", // 44
			"OCTET_LENGTH", // 45
			"PI", // 46
			"POSITION", // 47
			"POWER", // 48
			"QUARTER", // 49
			"RADIANS", // 50
			"RAND", // 51
			"REPEAT", // 52
			"REPLACE", // 53
			"RIGHT", // 54
			"ROUND", // 55
			"RTRIM", // 56
			"SECOND", // 57
			"SIGN", // 58
			"SIN", // 59
			"SOUNDEX", // 60
			"SPACE", // 61
			"SQRT", // 62
			"SUBSTRING", // 63
			"TAN", // 64
			"TIMESTAMPADD", // 65
			"TIMESTAMPDIFF", // 66
			"TRUNCATE", // 67
			"UCASE", // 68
			"USER", // 69
			"WEEK", // 70
			"YEAR", // 71
			"ATANH", // 72
			"COSH", // 73
			"SINH", // 74
			"TANH", // 75
	};
	/**
	 * indexOfFunction returns FUNC_UNKNOWN when no name matches. Each other FUNC_ constant equals
	 * the position of its name in FUNCTION_NAMES, so inserting or reordering a name means
	 * renumbering every constant after it.
	 */
	public static final int FUNC_UNKNOWN = -1;
	public static final int FUNC_ABS = 0;
	public static final int FUNC_ACOS = 1;
	public static final int FUNC_ASCII = 2;
	public static final int FUNC_ASIN = 3;
	public static final int FUNC_ATAN = 4;
	public static final int FUNC_ATAN2 = 5;
	public static final int FUNC_BIT_LENGTH = 6;
	public static final int FUNC_CEILING = 7;
	public static final int FUNC_CHAR = 8;
	public static final int FUNC_CHAR_LENGTH = 9;
	public static final int FUNC_CHARACTER_LENGTH = 10;
	public static final int FUNC_CONCAT = 11;
	public static final int FUNC_CONVERT = 12;
	public static final int FUNC_COS = 13;
	public static final int FUNC_COT = 14;
	public static final int FUNC_CURDATE = 15;
	public static final int FUNC_CURRENT_DATE = 16;
	public static final int FUNC_CURRENT_TIME = 17;
	public static final int FUNC_CURRENT_TIMESTAMP = 18;
	public static final int FUNC_CURTIME = 19;
	public static final int FUNC_DATABASE = 20;
	public static final int FUNC_DAYNAME = 21;
	public static final int FUNC_DAYOFMONTH = 22;
	public static final int FUNC_DAYOFWEEK = 23;
	public static final int FUNC_DAYOFYEAR = 24;
	public static final int FUNC_DEGREES = 25;
	public static final int FUNC_DIFFERENCE = 26;
	public static final int FUNC_EXP = 27;
	public static final int FUNC_EXTRACT = 28;
	public static final int FUNC_FLOOR = 29;
	public static final int FUNC_HOUR = 30;
	public static final int FUNC_IFNULL = 31;
	public static final int FUNC_INSERT = 32;
	public static final int FUNC_LCASE = 33;
	public static final int FUNC_LEFT = 34;
	public static final int FUNC_LENGTH = 35;
	public static final int FUNC_LOCATE = 36;
	public static final int FUNC_LOG = 37;
	public static final int FUNC_LOG10 = 38;
	public static final int FUNC_LTRIM = 39;
	public static final int FUNC_MINUTE = 40;
	public static final int FUNC_MOD = 41;
	public static final int FUNC_MONTH = 42;
	public static final int FUNC_MONTHNAME = 43;
	public static final int FUNC_NOW = 44;
	public static final int FUNC_OCTET_LENGTH = 45;
	public static final int FUNC_PI = 46;
	public static final int FUNC_POSITION = 47;
	public static final int FUNC_POWER = 48;
	public static final int FUNC_QUARTER = 49;
	public static final int FUNC_RADIANS = 50;
	public static final int FUNC_RAND = 51;
	public static final int FUNC_REPEAT = 52;
	public static final int FUNC_REPLACE = 53;
	public static final int FUNC_RIGHT = 54;
	public static final int FUNC_ROUND = 55;
	public static final int FUNC_RTRIM = 56;
	public static final int FUNC_SECOND = 57;
	public static final int FUNC_SIGN = 58;
	public static final int FUNC_SIN = 59;
	public static final int FUNC_SOUNDEX = 60;
	public static final int FUNC_SPACE = 61;
	public static final int FUNC_SQRT = 62;
	public static final int FUNC_SUBSTRING = 63;
	public static final int FUNC_TAN = 64;
	public static final int FUNC_TIMESTAMPADD = 65;
	public static final int FUNC_TIMESTAMPDIFF = 66;
	public static final int FUNC_TRUNCATE = 67;
	public static final int FUNC_UCASE = 68;
	public static final int FUNC_USER = 69;
	public static final int FUNC_WEEK = 70;
	public static final int FUNC_YEAR = 71;
	public static final int FUNC_ATANH = 72;
	public static final int FUNC_COSH = 73;
	public static final int FUNC_SINH = 74;
	public static final int FUNC_TANH = 75;

	//~ Constructors -------------------------------------------------------------------------------

	public FunctionEscape(SqlNode node, BaseExceptions exceptions) {
		super(node, exceptions);
	}

	//~ Methods ------------------------------------------------------------------------------------

	// Simple linear search of the known function names; -1 if not found.
	protected static int indexOfFunction(String name) {
		// The comparison ignores case and the first match wins, so "atan2" gives 5 and "foo" gives
		// -1. A null name throws NullPointerException from equalsIgnoreCase.
		int result = -1;
		for (int i = 0; i < FUNCTION_NAMES.length; ++i) {
			if (name.equalsIgnoreCase(FUNCTION_NAMES[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	// Returns the node kind of the function name token.
	public final int getFunctionCode() {
		SqlNode funcTok = node;
		// The function name token is the node's third child: the first child, then two steps along
		// the sibling chain.
		funcTok = node.getFirstChild().getNextSibling().getNextSibling();
		// This is the token's node kind, not an index into FUNCTION_NAMES. For that index, use
		// indexOfFunction(getFunctionName()).
		return funcTok.kind;
	}

	// Returns the function name as it appears in the function name token.
	public final String getFunctionName() {
		SqlNode funcTok = node;
		funcTok = node.getFirstChild().getNextSibling().getNextSibling();

		return funcTok.value;
	}

	// Use this when the escape mapping would be the same except for the
	// function name.
	public final String getCallText() {
		// A name token LCASE with parameters a and b gives "LCASE(a, b)". An empty list gives
		// "LCASE()". A parameter that fails to render surfaces as the IllegalStateException from
		// ParameterEscape.
		String funcName = getFunctionName();
		String parmText = parameterList();

		return funcName + "(" + parmText + ")";
	}

	// Locates the parameter list of the function.
	@Override
	void initOperands() {
		// This runs from ParameterEscape's constructor, before any body of this class's
		// constructor. It can rely only on node, which EscapeContext's constructor has already
		// set.
		SqlNode nd = node;
		nd = nd.getFirstChild().getNextSibling();
		nd = nd.getNextSibling();
		// Three sibling steps from the first child reach the fourth child, which comes right after
		// the function name token.
		nd = nd.getNextSibling();
		nd = nd.getFirstChild();

		// The list starts at the first child of that fourth child. ParameterEscape walks it with
		// getNextSibling until null.
		this.parms = nd;
	}
}
