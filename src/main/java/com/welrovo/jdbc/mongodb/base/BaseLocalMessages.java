/*
 * Adds integer message codes and string helpers on top of the inherited message lookup. Callers
 * pass a MESSAGE_CODE constant to formatMessage or format, which fetch the raw text through the
 * inherited getMessage and then substitute the string arguments with java.text.MessageFormat. The
 * label helpers share no state with that message path, and each builds or returns text wrapped in
 * square brackets. The class declares no instance fields, so its methods can be called in any
 * order and in any number, with no setup first. Output for a given code depends on the inherited
 * lookup and on the arguments passed in.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilLocalMessages;

public class BaseLocalMessages extends UtilLocalMessages
{
	/**
	 * Each constant's value equals the number in its name, so a code can be written either as the
	 * constant or as its literal. The run starts at 6000 and ends at 6207, and every value in it
	 * is distinct.
	 */
	public static final int MESSAGE_CODE_6000 = 6000;
	public static final int MESSAGE_CODE_6001 = 6001;
	public static final int MESSAGE_CODE_6002 = 6002;
	public static final int MESSAGE_CODE_6003 = 6003;
	public static final int MESSAGE_CODE_6004 = 6004;
	public static final int MESSAGE_CODE_6005 = 6005;
	public static final int MESSAGE_CODE_6006 = 6006;
	public static final int MESSAGE_CODE_6007 = 6007;
	public static final int MESSAGE_CODE_6008 = 6008;
	public static final int MESSAGE_CODE_6009 = 6009;
	public static final int MESSAGE_CODE_6010 = 6010;
	public static final int MESSAGE_CODE_6011 = 6011;
	public static final int MESSAGE_CODE_6012 = 6012;
	public static final int MESSAGE_CODE_6013 = 6013;
	public static final int MESSAGE_CODE_6014 = 6014;
	public static final int MESSAGE_CODE_6015 = 6015;
	public static final int MESSAGE_CODE_6016 = 6016;
	public static final int MESSAGE_CODE_6017 = 6017;
	public static final int MESSAGE_CODE_6018 = 6018;
	public static final int MESSAGE_CODE_6019 = 6019;
	public static final int MESSAGE_CODE_6020 = 6020;
	public static final int MESSAGE_CODE_6021 = 6021;
	public static final int MESSAGE_CODE_6022 = 6022;
	public static final int MESSAGE_CODE_6023 = 6023;
	public static final int MESSAGE_CODE_6024 = 6024;
	public static final int MESSAGE_CODE_6025 = 6025;
	public static final int MESSAGE_CODE_6026 = 6026;
	public static final int MESSAGE_CODE_6027 = 6027;
	public static final int MESSAGE_CODE_6028 = 6028;
	public static final int MESSAGE_CODE_6029 = 6029;
	public static final int MESSAGE_CODE_6030 = 6030;
	public static final int MESSAGE_CODE_6031 = 6031;
	public static final int MESSAGE_CODE_6032 = 6032;
	public static final int MESSAGE_CODE_6033 = 6033;
	/**
	 * The sequence skips 6034, so this constant follows 6033 directly. Any code added to the block
	 * must keep the values unique, because callers tell codes apart only by their integer value.
	 */
	public static final int MESSAGE_CODE_6035 = 6035;
	public static final int MESSAGE_CODE_6036 = 6036;
	public static final int MESSAGE_CODE_6037 = 6037;
	public static final int MESSAGE_CODE_6038 = 6038;
	public static final int MESSAGE_CODE_6039 = 6039;
	public static final int MESSAGE_CODE_6040 = 6040;
	public static final int MESSAGE_CODE_6041 = 6041;
	public static final int MESSAGE_CODE_6042 = 6042;
	public static final int MESSAGE_CODE_6043 = 6043;
	public static final int MESSAGE_CODE_6044 = 6044;
	public static final int MESSAGE_CODE_6045 = 6045;
	public static final int MESSAGE_CODE_6046 = 6046;
	public static final int MESSAGE_CODE_6047 = 6047;
	public static final int MESSAGE_CODE_6048 = 6048;
	public static final int MESSAGE_CODE_6049 = 6049;
	public static final int MESSAGE_CODE_6050 = 6050;
	public static final int MESSAGE_CODE_6051 = 6051;
	public static final int MESSAGE_CODE_6052 = 6052;
	public static final int MESSAGE_CODE_6053 = 6053;
	public static final int MESSAGE_CODE_6054 = 6054;
	public static final int MESSAGE_CODE_6055 = 6055;
	public static final int MESSAGE_CODE_6056 = 6056;
	public static final int MESSAGE_CODE_6057 = 6057;
	public static final int MESSAGE_CODE_6058 = 6058;
	public static final int MESSAGE_CODE_6059 = 6059;
	public static final int MESSAGE_CODE_6060 = 6060;
	public static final int MESSAGE_CODE_6061 = 6061;
	public static final int MESSAGE_CODE_6062 = 6062;
	public static final int MESSAGE_CODE_6063 = 6063;
	public static final int MESSAGE_CODE_6064 = 6064;
	public static final int MESSAGE_CODE_6065 = 6065;
	public static final int MESSAGE_CODE_6066 = 6066;
	public static final int MESSAGE_CODE_6067 = 6067;
	public static final int MESSAGE_CODE_6068 = 6068;
	public static final int MESSAGE_CODE_6069 = 6069;
	public static final int MESSAGE_CODE_6070 = 6070;
	public static final int MESSAGE_CODE_6071 = 6071;
	public static final int MESSAGE_CODE_6072 = 6072;
	public static final int MESSAGE_CODE_6073 = 6073;
	public static final int MESSAGE_CODE_6074 = 6074;
	public static final int MESSAGE_CODE_6075 = 6075;
	public static final int MESSAGE_CODE_6076 = 6076;
	public static final int MESSAGE_CODE_6077 = 6077;
	public static final int MESSAGE_CODE_6078 = 6078;
	public static final int MESSAGE_CODE_6079 = 6079;
	public static final int MESSAGE_CODE_6080 = 6080;
	public static final int MESSAGE_CODE_6081 = 6081;
	public static final int MESSAGE_CODE_6082 = 6082;
	public static final int MESSAGE_CODE_6083 = 6083;
	public static final int MESSAGE_CODE_6084 = 6084;
	public static final int MESSAGE_CODE_6085 = 6085;
	public static final int MESSAGE_CODE_6086 = 6086;
	public static final int MESSAGE_CODE_6087 = 6087;
	public static final int MESSAGE_CODE_6088 = 6088;
	public static final int MESSAGE_CODE_6089 = 6089;
	public static final int MESSAGE_CODE_6090 = 6090;
	public static final int MESSAGE_CODE_6091 = 6091;
	public static final int MESSAGE_CODE_6092 = 6092;
	public static final int MESSAGE_CODE_6093 = 6093;
	public static final int MESSAGE_CODE_6094 = 6094;
	public static final int MESSAGE_CODE_6095 = 6095;
	public static final int MESSAGE_CODE_6096 = 6096;
	public static final int MESSAGE_CODE_6097 = 6097;
	public static final int MESSAGE_CODE_6098 = 6098;
	public static final int MESSAGE_CODE_6099 = 6099;
	public static final int MESSAGE_CODE_6100 = 6100;
	public static final int MESSAGE_CODE_6101 = 6101;
	public static final int MESSAGE_CODE_6102 = 6102;
	public static final int MESSAGE_CODE_6103 = 6103;
	public static final int MESSAGE_CODE_6104 = 6104;
	public static final int MESSAGE_CODE_6105 = 6105;
	public static final int MESSAGE_CODE_6106 = 6106;
	public static final int MESSAGE_CODE_6107 = 6107;
	public static final int MESSAGE_CODE_6108 = 6108;
	public static final int MESSAGE_CODE_6109 = 6109;
	public static final int MESSAGE_CODE_6110 = 6110;
	public static final int MESSAGE_CODE_6111 = 6111;
	public static final int MESSAGE_CODE_6112 = 6112;
	public static final int MESSAGE_CODE_6113 = 6113;
	public static final int MESSAGE_CODE_6114 = 6114;
	public static final int MESSAGE_CODE_6115 = 6115;
	public static final int MESSAGE_CODE_6116 = 6116;
	public static final int MESSAGE_CODE_6117 = 6117;
	public static final int MESSAGE_CODE_6118 = 6118;
	public static final int MESSAGE_CODE_6119 = 6119;
	public static final int MESSAGE_CODE_6120 = 6120;
	public static final int MESSAGE_CODE_6121 = 6121;
	public static final int MESSAGE_CODE_6122 = 6122;
	public static final int MESSAGE_CODE_6123 = 6123;
	public static final int MESSAGE_CODE_6124 = 6124;
	public static final int MESSAGE_CODE_6125 = 6125;
	public static final int MESSAGE_CODE_6126 = 6126;
	public static final int MESSAGE_CODE_6127 = 6127;
	public static final int MESSAGE_CODE_6128 = 6128;
	public static final int MESSAGE_CODE_6129 = 6129;
	public static final int MESSAGE_CODE_6130 = 6130;
	public static final int MESSAGE_CODE_6131 = 6131;
	public static final int MESSAGE_CODE_6132 = 6132;
	public static final int MESSAGE_CODE_6133 = 6133;
	public static final int MESSAGE_CODE_6134 = 6134;
	public static final int MESSAGE_CODE_6135 = 6135;
	public static final int MESSAGE_CODE_6136 = 6136;
	public static final int MESSAGE_CODE_6137 = 6137;
	public static final int MESSAGE_CODE_6138 = 6138;
	public static final int MESSAGE_CODE_6139 = 6139;
	public static final int MESSAGE_CODE_6140 = 6140;
	public static final int MESSAGE_CODE_6141 = 6141;
	public static final int MESSAGE_CODE_6142 = 6142;
	public static final int MESSAGE_CODE_6143 = 6143;
	public static final int MESSAGE_CODE_6144 = 6144;
	public static final int MESSAGE_CODE_6145 = 6145;
	public static final int MESSAGE_CODE_6146 = 6146;
	public static final int MESSAGE_CODE_6147 = 6147;
	public static final int MESSAGE_CODE_6148 = 6148;
	public static final int MESSAGE_CODE_6149 = 6149;
	public static final int MESSAGE_CODE_6150 = 6150;
	public static final int MESSAGE_CODE_6151 = 6151;
	public static final int MESSAGE_CODE_6152 = 6152;
	public static final int MESSAGE_CODE_6153 = 6153;
	public static final int MESSAGE_CODE_6154 = 6154;
	public static final int MESSAGE_CODE_6155 = 6155;
	public static final int MESSAGE_CODE_6156 = 6156;
	public static final int MESSAGE_CODE_6157 = 6157;
	public static final int MESSAGE_CODE_6158 = 6158;
	public static final int MESSAGE_CODE_6159 = 6159;
	public static final int MESSAGE_CODE_6160 = 6160;
	public static final int MESSAGE_CODE_6161 = 6161;
	public static final int MESSAGE_CODE_6162 = 6162;
	public static final int MESSAGE_CODE_6163 = 6163;
	public static final int MESSAGE_CODE_6164 = 6164;
	public static final int MESSAGE_CODE_6165 = 6165;
	public static final int MESSAGE_CODE_6166 = 6166;
	public static final int MESSAGE_CODE_6167 = 6167;
	public static final int MESSAGE_CODE_6168 = 6168;
	public static final int MESSAGE_CODE_6169 = 6169;
	public static final int MESSAGE_CODE_6170 = 6170;
	public static final int MESSAGE_CODE_6171 = 6171;
	public static final int MESSAGE_CODE_6172 = 6172;
	public static final int MESSAGE_CODE_6173 = 6173;
	public static final int MESSAGE_CODE_6174 = 6174;
	public static final int MESSAGE_CODE_6175 = 6175;
	public static final int MESSAGE_CODE_6176 = 6176;
	public static final int MESSAGE_CODE_6177 = 6177;
	public static final int MESSAGE_CODE_6178 = 6178;
	public static final int MESSAGE_CODE_6179 = 6179;
	public static final int MESSAGE_CODE_6180 = 6180;
	public static final int MESSAGE_CODE_6181 = 6181;
	public static final int MESSAGE_CODE_6182 = 6182;
	public static final int MESSAGE_CODE_6183 = 6183;
	public static final int MESSAGE_CODE_6184 = 6184;
	public static final int MESSAGE_CODE_6185 = 6185;
	public static final int MESSAGE_CODE_6186 = 6186;
	public static final int MESSAGE_CODE_6187 = 6187;
	public static final int MESSAGE_CODE_6188 = 6188;
	public static final int MESSAGE_CODE_6189 = 6189;
	public static final int MESSAGE_CODE_6190 = 6190;
	public static final int MESSAGE_CODE_6191 = 6191;
	public static final int MESSAGE_CODE_6192 = 6192;
	public static final int MESSAGE_CODE_6193 = 6193;
	public static final int MESSAGE_CODE_6194 = 6194;
	public static final int MESSAGE_CODE_6195 = 6195;
	public static final int MESSAGE_CODE_6196 = 6196;
	public static final int MESSAGE_CODE_6197 = 6197;
	public static final int MESSAGE_CODE_6198 = 6198;
	public static final int MESSAGE_CODE_6199 = 6199;
	public static final int MESSAGE_CODE_6200 = 6200;
	public static final int MESSAGE_CODE_6201 = 6201;
	public static final int MESSAGE_CODE_6202 = 6202;
	public static final int MESSAGE_CODE_6203 = 6203;
	public static final int MESSAGE_CODE_6204 = 6204;
	public static final int MESSAGE_CODE_6205 = 6205;
	public static final int MESSAGE_CODE_6206 = 6206;
	public static final int MESSAGE_CODE_6207 = 6207;

	/**
	 * Returns the same bracketed literal on every call, whatever the instance or its arguments
	 * elsewhere.
	 */
	public String getVendorPrefix()
	{
		return "[ExampleVendor]";
	}

	/**
	 * Maps a driver label name to display text. Three exact names get a fixed wording, and any
	 * other name is inserted into a generic bracketed pattern, so the method never returns null
	 * for a non-null input.
	 */
	public String getDriverLabel(String driverLabelName)
	{
		String driverLabel = null;
		// A switch on a String compares with equals, so matching is case-sensitive. A null
		// driverLabelName makes the switch throw NullPointerException before any case is tried.
		switch (driverLabelName)
		{
			// The three fixed labels put the variant after "JDBC", as in "[JDBC Cloud Driver]",
			// whereas the default case puts the given name before "JDBC". Changing either wording
			// changes what callers show for these names.
			case "DDCloud":
				driverLabel = "[JDBC Cloud Driver]";
				break;

			case "DDForge":
				driverLabel = "[JDBC Forge Driver]";
				break;

			case "DDHybrid":
				driverLabel = "[JDBC Hybrid Driver]";
				break;

			default:
				// Any unmatched name is used as given. For example "Acme" gives "[Acme JDBC
				// Driver]", and a lowercase "ddcloud" also lands here, giving "[ddcloud JDBC
				// Driver]", because the cases above match only the exact spelling.
				driverLabel = String.format("[%s JDBC Driver]", driverLabelName);
				break;
		}
		return driverLabel;
	}

	/**
	 * Puts square brackets around the argument without trimming it or otherwise changing it.
	 */
	public String wrapInBrackets( String arg )
	{
		// The char literals join as text because arg is a String, so "x" gives "[x]". A null arg
		// gives "[null]" rather than an exception, since string concatenation turns a null
		// reference into the word null.
		return '[' + arg + ']';
	}

	/** The text of a message code with its arguments put in ({0}, {1}, ...). */
	public String formatMessage( int code, String[] args )
	{
		// The raw text comes from the inherited getMessage, which receives the same args array
		// that is used for substitution below; how the text is chosen for the code is decided by
		// the inherited lookup.
		String text = getMessage( code, args );
		// With no arguments the text is returned untouched, so single quotes and braces in it stay
		// literal instead of being read as MessageFormat syntax. A null args array and an empty
		// one take this same path.
		if ( args == null || args.length == 0 )
			return text;
		// MessageFormat replaces {0}, {1} and so on by position: text "Cannot read {0} at {1}"
		// with args ["t", "5"] yields "Cannot read t at 5". A placeholder whose index has no
		// argument is left as written. Inside the pattern a single apostrophe starts quoted text
		// and is dropped, so "can't {0}" comes out as "cant {0}" with {0} unreplaced; two
		// apostrophes in a row produce one.
		return java.text.MessageFormat.format( text, (Object[]) args );
	}

	/** Same as formatMessage. */
	public String format( int code, String[] args )
	{
		// Delegates unchanged, so both method names give identical results, including the same
		// exceptions, for the same code and arguments.
		return formatMessage( code, args );
	}
}
