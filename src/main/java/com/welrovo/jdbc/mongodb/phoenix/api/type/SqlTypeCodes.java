/*
 * Gathers int SQL type codes as compile-time constants in one interface. The plainly named ones
 * hold the same values as the like-named java.sql.Types fields. Through TypeFlags it also carries
 * the LEVEL_ constants.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

public interface SqlTypeCodes extends TypeFlags {
    int TYPE_NULL = 0;
    int TYPE_CHAR = 1;
    int TYPE_DECIMAL = 3;
    int TYPE_NUMERIC = 2;
    int TYPE_INTEGER = 4;
    int TYPE_SMALLINT = 5;
    int TYPE_FLOAT = 6;
    int TYPE_REAL = 7;
    int TYPE_DOUBLE = 8;
    int TYPE_VARCHAR = 12;
    int TYPE_BIT = -7;
    int TYPE_TINYINT = -6;
    int TYPE_BIGINT = -5;
    int TYPE_LONGVARCHAR = -1;
    int TYPE_BINARY = -2;
    int TYPE_VARBINARY = -3;
    int TYPE_LONGVARBINARY = -4;
    int TYPE_BOOLEAN = 16;
    int TYPE_DATE = 91;
    int TYPE_TIME = 92;
    int TYPE_TIMESTAMP = 93;

    int TYPE_JAVA_OBJECT = 2000;
    int TYPE_STRUCT = 2002;
    int TYPE_ARRAY = 2003;
    int TYPE_BLOB = 2004;
    int TYPE_CLOB = 2005;
    int TYPE_REF = 2006;
    int TYPE_DATALINK = 70;
    int TYPE_DISTINCT = 2001;

    int TYPE_ROWID = -11;
    int TYPE_OTHER = 1111;
    /**
     * Alias constants repeat earlier values, here 93, 92 and -6 as TYPE_TIMESTAMP, TYPE_TIME and
     * TYPE_TINYINT. A switch may use only one name per value as a case label, or it will not
     * compile.
     */
    int TYPE_TIMESTAMP_ALIAS = 93;
    int TYPE_TIME_ALIAS = 92;
    int TYPE_TINYINT_ALIAS = -6;
    int TYPE_CODE_17 = 17;
    int TYPE_CODE_61 = 61;
    int TYPE_CODE_12_ALIAS = 12;
    int TYPE_CODE_NEG8 = -8;
    int TYPE_CODE_NEG9 = -9;
    int TYPE_CODE_NEG15 = -15;
    int TYPE_CODE_NEG16 = -16;
    int TYPE_CODE_2011 = 2011;
    int TYPE_CODE_2009 = 2009;
    int TYPE_CODE_NEG8_ALIAS = -8;
    int TYPE_CODE_NEG9_ALIAS = -9;
    int TYPE_CODE_NEG10 = -10;
    int TYPE_CODE_137 = 137;
    int TYPE_CODE_2012 = 2012;
    int TYPE_CODE_2013 = 2013;
    int TYPE_CODE_2014 = 2014;
    int TYPE_CODE_94 = 94;
    int TYPE_CODE_95 = 95;
    int TYPE_CODE_101 = 101;
    int TYPE_CODE_102 = 102;
    int TYPE_CODE_103 = 103;
    int TYPE_CODE_104 = 104;
    int TYPE_CODE_105 = 105;
    int TYPE_CODE_106 = 106;
    int TYPE_CODE_107 = 107;
    int TYPE_CODE_108 = 108;
    int TYPE_CODE_109 = 109;
    int TYPE_CODE_110 = 110;
    int TYPE_CODE_111 = 111;
    int TYPE_CODE_112 = 112;
    int TYPE_CODE_113 = 113;
    int TYPE_MIN_INT = Integer.MIN_VALUE;
    int TYPE_CODE_50 = 50;
    int TYPE_CODE_25 = 25;
    int TYPE_CODE_60 = 60;
    int TYPE_CODE_14 = 14;
    int TYPE_CODE_30 = 30;
    /**
     * From here each _ALIAS name repeats a code declared above, and the number in a name need not
     * be its value: TYPE_CODE_11_ALIAS is -11, like TYPE_ROWID, and TYPE_CODE_4_ALIAS_2 is -4,
     * like TYPE_LONGVARBINARY.
     */
    int TYPE_CODE_16_ALIAS = 16;
    int TYPE_CODE_1_ALIAS = 1;
    int TYPE_CODE_40 = 40;
    int TYPE_CODE_70_ALIAS = 70;
    int TYPE_CODE_91_ALIAS = 91;
    int TYPE_CODE_3_ALIAS = 3;
    int TYPE_CODE_8_ALIAS = 8;
    int TYPE_CODE_6_ALIAS = 6;
    int TYPE_CODE_11_ALIAS = -11;
    int TYPE_CODE_4_ALIAS = 4;
    int TYPE_CODE_4_ALIAS_2 = -4;
    int TYPE_CODE_1_ALIAS_2 = -1;
    int TYPE_CODE_2_ALIAS = 2;
    int TYPE_CODE_7_ALIAS = 7;
    int TYPE_CODE_20 = 20;
    int TYPE_CODE_5_ALIAS = 5;
}
