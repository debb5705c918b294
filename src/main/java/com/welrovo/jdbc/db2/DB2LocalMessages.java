/*
 * Defines the integer codes the driver uses for its DB2-specific local messages, as a subclass of
 * BaseLocalMessages that adds no methods of its own. There are 149 codes, 7001 through 7149, each
 * equal to the number in its name, so they are distinct and contiguous. Callers use a code in one
 * of three ways: they pass it to getMessage on the environment's message object, pass it to
 * createException on the exception factory, or add it to the connection's warning list. The
 * package manager does all three, for setup progress output, an exhausted section stack and newly
 * created packages.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseLocalMessages;

/**
 * setupPackages casts the environment's message object to this class before calling getMessage, so
 * that object must be an instance of it. getMessage itself is inherited from BaseLocalMessages or
 * above, since nothing is declared here.
 */
public class DB2LocalMessages extends BaseLocalMessages {

	/**
	 * First code of the range. Each following constant adds one, so a new code should take the
	 * next number after the last one to stay unique.
	 */
	public static final int localMessage7001 = 7001;

	public static final int localMessage7002 = 7002;

	public static final int localMessage7003 = 7003;

	public static final int localMessage7004 = 7004;

	public static final int localMessage7005 = 7005;

	public static final int localMessage7006 = 7006;

	public static final int localMessage7007 = 7007;

	public static final int localMessage7008 = 7008;

	public static final int localMessage7009 = 7009;

	public static final int localMessage7010 = 7010;

	public static final int localMessage7011 = 7011;

	public static final int localMessage7012 = 7012;

	public static final int localMessage7013 = 7013;

	public static final int localMessage7014 = 7014;

	public static final int localMessage7015 = 7015;

	public static final int localMessage7016 = 7016;

	public static final int localMessage7017 = 7017;

	public static final int localMessage7018 = 7018;

	public static final int localMessage7019 = 7019;

	public static final int localMessage7020 = 7020;

	public static final int localMessage7021 = 7021;

	public static final int localMessage7022 = 7022;

	public static final int localMessage7023 = 7023;

	public static final int localMessage7024 = 7024;

	public static final int localMessage7025 = 7025;

	public static final int localMessage7026 = 7026;

	public static final int localMessage7027 = 7027;

	public static final int localMessage7028 = 7028;

	public static final int localMessage7029 = 7029;

	public static final int localMessage7030 = 7030;

	public static final int localMessage7031 = 7031;

	public static final int localMessage7032 = 7032;

	public static final int localMessage7033 = 7033;

	public static final int localMessage7034 = 7034;

	public static final int localMessage7035 = 7035;

	public static final int localMessage7036 = 7036;

	public static final int localMessage7037 = 7037;

	public static final int localMessage7038 = 7038;

	public static final int localMessage7039 = 7039;

	public static final int localMessage7040 = 7040;

	public static final int localMessage7041 = 7041;

	public static final int localMessage7042 = 7042;

	public static final int localMessage7043 = 7043;

	public static final int localMessage7044 = 7044;

	public static final int localMessage7045 = 7045;

	public static final int localMessage7046 = 7046;

	public static final int localMessage7047 = 7047;

	public static final int localMessage7048 = 7048;

	public static final int localMessage7049 = 7049;

	public static final int localMessage7050 = 7050;

	public static final int localMessage7051 = 7051;

	public static final int localMessage7052 = 7052;

	public static final int localMessage7053 = 7053;

	public static final int localMessage7054 = 7054;

	public static final int localMessage7055 = 7055;

	public static final int localMessage7056 = 7056;

	public static final int localMessage7057 = 7057;

	public static final int localMessage7058 = 7058;

	public static final int localMessage7059 = 7059;

	public static final int localMessage7060 = 7060;

	public static final int localMessage7061 = 7061;

	public static final int localMessage7062 = 7062;

	public static final int localMessage7063 = 7063;

	public static final int localMessage7064 = 7064;

	public static final int localMessage7065 = 7065;

	public static final int localMessage7066 = 7066;

	public static final int localMessage7067 = 7067;

	public static final int localMessage7068 = 7068;

	public static final int localMessage7069 = 7069;

	public static final int localMessage7070 = 7070;

	/**
	 * popSectionNumber throws the exception built from this code when sectionStack is empty. That
	 * happens once every number from 1 to dynamicSections pushed by initStacks has been popped and
	 * none has been returned through pushSectionNumber or restoreSavedSections. It is not reached
	 * before initStacks has run, or when a fixed section is forced.
	 */
	public static final int localMessage7071 = 7071;

	public static final int localMessage7072 = 7072;

	public static final int localMessage7073 = 7073;

	public static final int localMessage7074 = 7074;

	public static final int localMessage7075 = 7075;

	public static final int localMessage7076 = 7076;

	public static final int localMessage7077 = 7077;

	public static final int localMessage7078 = 7078;

	public static final int localMessage7079 = 7079;

	public static final int localMessage7080 = 7080;

	public static final int localMessage7081 = 7081;

	public static final int localMessage7082 = 7082;

	public static final int localMessage7083 = 7083;

	public static final int localMessage7084 = 7084;

	public static final int localMessage7085 = 7085;

	public static final int localMessage7086 = 7086;

	public static final int localMessage7087 = 7087;

	public static final int localMessage7088 = 7088;

	public static final int localMessage7089 = 7089;

	public static final int localMessage7090 = 7090;

	public static final int localMessage7091 = 7091;

	public static final int localMessage7092 = 7092;

	public static final int localMessage7093 = 7093;

	public static final int localMessage7094 = 7094;

	public static final int localMessage7095 = 7095;

	/**
	 * setupPackages adds this code to connection.warnings when packageCreated is true, which
	 * createPackages sets only after it has sent every package. setupPackages reaches
	 * createPackages in three cases: when createDefaultPackage is not "false", when
	 * queryPackageSections set needsRecreate, or when that query failed with error code -805.
	 */
	public static final int localMessage7096 = 7096;

	public static final int localMessage7097 = 7097;

	public static final int localMessage7098 = 7098;

	public static final int localMessage7099 = 7099;

	public static final int localMessage7100 = 7100;

	public static final int localMessage7101 = 7101;

	public static final int localMessage7102 = 7102;

	public static final int localMessage7103 = 7103;

	public static final int localMessage7104 = 7104;

	public static final int localMessage7105 = 7105;

	public static final int localMessage7106 = 7106;

	public static final int localMessage7107 = 7107;

	public static final int localMessage7108 = 7108;

	public static final int localMessage7109 = 7109;

	public static final int localMessage7110 = 7110;

	public static final int localMessage7111 = 7111;

	public static final int localMessage7112 = 7112;

	public static final int localMessage7113 = 7113;

	public static final int localMessage7114 = 7114;

	public static final int localMessage7115 = 7115;

	public static final int localMessage7116 = 7116;

	public static final int localMessage7117 = 7117;

	/**
	 * setupPackages prints this message to standard output, through getMessage with a null
	 * argument, just before it re-creates the packages because queryPackageSections set
	 * needsRecreate.
	 */
	public static final int localMessage7118 = 7118;

	/**
	 * Printed right after that re-creation and, unless grantExecute is "false", after the execute
	 * grants have finished. If either step throws, this message is never printed.
	 */
	public static final int localMessage7119 = 7119;

	public static final int localMessage7120 = 7120;

	public static final int localMessage7121 = 7121;

	public static final int localMessage7122 = 7122;

	public static final int localMessage7123 = 7123;

	public static final int localMessage7124 = 7124;

	public static final int localMessage7125 = 7125;

	public static final int localMessage7126 = 7126;

	public static final int localMessage7127 = 7127;

	public static final int localMessage7128 = 7128;

	public static final int localMessage7129 = 7129;

	public static final int localMessage7130 = 7130;

	public static final int localMessage7131 = 7131;

	public static final int localMessage7132 = 7132;

	public static final int localMessage7133 = 7133;

	public static final int localMessage7134 = 7134;

	public static final int localMessage7135 = 7135;

	public static final int localMessage7136 = 7136;

	public static final int localMessage7137 = 7137;

	public static final int localMessage7138 = 7138;

	public static final int localMessage7139 = 7139;

	public static final int localMessage7140 = 7140;

	public static final int localMessage7141 = 7141;

	public static final int localMessage7142 = 7142;

	public static final int localMessage7143 = 7143;

	public static final int localMessage7144 = 7144;

	public static final int localMessage7145 = 7145;

	public static final int localMessage7146 = 7146;

	public static final int localMessage7147 = 7147;

	public static final int localMessage7148 = 7148;

	/**
	 * Last code. These are static final int compile-time constants, so their values are inlined
	 * into the classes that use them, and changing one means recompiling those callers as well as
	 * this class.
	 */
	public static final int localMessage7149 = 7149;
}
