/*
 * Holds shared adapter constants as fields of an interface, so each is implicitly public, static
 * and final, and an implementing class can use them unqualified. Field types are numbered 0
 * through 29 with no gaps, and each code sits beside a lower-case name and an upper-case type
 * name; these are two separate strings, not one derived from the other. The remaining values are
 * sizes and limits for decimals, buffers, columns, large values and requests. Every value is a
 * compile-time constant, so other classes compile it into their own code, and changing one means
 * recompiling whatever uses it.
 */
package com.welrovo.jdbc.sforce.adapter;

/**
 * Salesforce Database Adapter data types and related size limits.
 */
public interface SfTypes {

    /**
     * Field type codes, each with its lower-case API name and its upper-case
     * type name.
     */
    public static final int FIELD_TYPE_UNKNOWN = 0;
    /**
     * Code 0 is the fall-back for a type that matches none of the others, and its two names differ
     * only in case.
     */
    public static final String FIELD_TYPE_UNKNOWN_NAME = "unknown";
    public static final String FIELD_TYPE_UNKNOWN_UPPER = "UNKNOWN";

    public static final int FIELD_TYPE_PICKLIST = 1;
    public static final String FIELD_TYPE_PICKLIST_NAME = "picklist";
    public static final String FIELD_TYPE_PICKLIST_UPPER = "PICKLIST";

    public static final int FIELD_TYPE_MULTIPICKLIST = 2;
    public static final String FIELD_TYPE_MULTIPICKLIST_NAME = "multipicklist";
    /**
     * The upper-case name is not the lower-case name upper-cased: "multipicklist" upper-cased is
     * MULTIPICKLIST, not MULTISELECTPICKLIST, so any mapping between the two forms has to go
     * through these constants.
     */
    public static final String FIELD_TYPE_MULTIPICKLIST_UPPER = "MULTISELECTPICKLIST";

    public static final int FIELD_TYPE_COMBOBOX = 3;
    public static final String FIELD_TYPE_COMBOBOX_NAME = "combobox";
    public static final String FIELD_TYPE_COMBOBOX_UPPER = "COMBOBOX";

    public static final int FIELD_TYPE_REFERENCE = 4;
    public static final String FIELD_TYPE_REFERENCE_NAME = "reference";
    public static final String FIELD_TYPE_REFERENCE_UPPER = "REFERENCE";

    public static final int FIELD_TYPE_BASE64 = 5;
    public static final String FIELD_TYPE_BASE64_NAME = "base64";
    /**
     * Here too the names differ in more than case, since base64 pairs with BINARY.
     */
    public static final String FIELD_TYPE_BASE64_UPPER = "BINARY";

    public static final int FIELD_TYPE_BOOLEAN = 6;
    public static final String FIELD_TYPE_BOOLEAN_NAME = "boolean";
    /**
     * boolean pairs with CHECKBOX rather than BOOLEAN.
     */
    public static final String FIELD_TYPE_BOOLEAN_UPPER = "CHECKBOX";

    public static final int FIELD_TYPE_CURRENCY = 7;
    public static final String FIELD_TYPE_CURRENCY_NAME = "currency";
    public static final String FIELD_TYPE_CURRENCY_UPPER = "CURRENCY";

    public static final int FIELD_TYPE_TEXTAREA = 8;
    public static final String FIELD_TYPE_TEXTAREA_NAME = "textarea";
    public static final String FIELD_TYPE_TEXTAREA_UPPER = "TEXTAREA";

    public static final int FIELD_TYPE_INT = 9;
    public static final String FIELD_TYPE_INT_NAME = "int";
    public static final String FIELD_TYPE_INT_UPPER = "INT";

    public static final int FIELD_TYPE_DOUBLE = 10;
    public static final String FIELD_TYPE_DOUBLE_NAME = "double";
    /**
     * double pairs with NUMBER, and no constant in this interface has the value DOUBLE.
     */
    public static final String FIELD_TYPE_DOUBLE_UPPER = "NUMBER";

    public static final int FIELD_TYPE_PERCENT = 11;
    public static final String FIELD_TYPE_PERCENT_NAME = "percent";
    public static final String FIELD_TYPE_PERCENT_UPPER = "PERCENT";

    public static final int FIELD_TYPE_PHONE = 12;
    public static final String FIELD_TYPE_PHONE_NAME = "phone";
    public static final String FIELD_TYPE_PHONE_UPPER = "PHONE";

    public static final int FIELD_TYPE_ID = 13;
    public static final String FIELD_TYPE_ID_NAME = "id";
    public static final String FIELD_TYPE_ID_UPPER = "ID";

    public static final int FIELD_TYPE_DATE = 14;
    public static final String FIELD_TYPE_DATE_NAME = "date";
    public static final String FIELD_TYPE_DATE_UPPER = "DATE";

    public static final int FIELD_TYPE_TIME = 15;
    public static final String FIELD_TYPE_TIME_NAME = "time";
    public static final String FIELD_TYPE_TIME_UPPER = "TIME";

    public static final int FIELD_TYPE_DATETIME = 16;
    public static final String FIELD_TYPE_DATETIME_NAME = "datetime";
    public static final String FIELD_TYPE_DATETIME_UPPER = "DATETIME";

    public static final int FIELD_TYPE_URL = 17;
    public static final String FIELD_TYPE_URL_NAME = "url";
    public static final String FIELD_TYPE_URL_UPPER = "URL";

    public static final int FIELD_TYPE_EMAIL = 18;
    public static final String FIELD_TYPE_EMAIL_NAME = "email";
    public static final String FIELD_TYPE_EMAIL_UPPER = "EMAIL";

    public static final int FIELD_TYPE_ENCRYPTED = 19;
    public static final String FIELD_TYPE_ENCRYPTED_NAME = "encryptedstring";
    /**
     * The lower-case name says string and the upper-case one says text, so neither is a case
     * change of the other.
     */
    public static final String FIELD_TYPE_ENCRYPTED_UPPER = "ENCRYPTEDTEXT";

    public static final int FIELD_TYPE_DATACATEGORYGROUP = 20;
    public static final String FIELD_TYPE_DATACATEGORYGROUP_NAME = "datacategorygroupreference";
    public static final String FIELD_TYPE_DATACATEGORYGROUP_UPPER = "DATACATEGORYGROUPREFERENCE";

    public static final int FIELD_TYPE_LOCATION = 21;
    public static final String FIELD_TYPE_LOCATION_NAME = "location";
    public static final String FIELD_TYPE_LOCATION_UPPER = "LOCATION";

    public static final int FIELD_TYPE_STRING = 22;
    public static final String FIELD_TYPE_STRING_NAME = "string";
    /**
     * string pairs with TEXT, while TEXTAREA and LONGTEXTAREA are the separate codes 8 and 24.
     */
    public static final String FIELD_TYPE_STRING_UPPER = "TEXT";

    public static final int FIELD_TYPE_HTML = 23;
    public static final String FIELD_TYPE_HTML_NAME = "html";
    public static final String FIELD_TYPE_HTML_UPPER = "HTML";

    public static final int FIELD_TYPE_LONGTEXTAREA = 24;
    public static final String FIELD_TYPE_LONGTEXTAREA_NAME = "longtextarea";
    public static final String FIELD_TYPE_LONGTEXTAREA_UPPER = "LONGTEXTAREA";

    public static final int FIELD_TYPE_AUTONUMBER = 25;
    public static final String FIELD_TYPE_AUTONUMBER_NAME = "autonumber";
    public static final String FIELD_TYPE_AUTONUMBER_UPPER = "AUTONUMBER";

    public static final int FIELD_TYPE_CURRENCY_DOUBLE = 26;
    /**
     * From this code on, the lower-case names are mixed-case, such as currencyDouble, so a match
     * that lower-cases its input before an exact comparison would not find them.
     */
    public static final String FIELD_TYPE_CURRENCY_DOUBLE_NAME = "currencyDouble";
    public static final String FIELD_TYPE_CURRENCY_DOUBLE_UPPER = "CURRENCYDOUBLE";

    public static final int FIELD_TYPE_PERCENT_DOUBLE = 27;
    public static final String FIELD_TYPE_PERCENT_DOUBLE_NAME = "percentDouble";
    public static final String FIELD_TYPE_PERCENT_DOUBLE_UPPER = "PERCENTDOUBLE";

    public static final int FIELD_TYPE_NUMBER_DECIMAL = 28;
    public static final String FIELD_TYPE_NUMBER_DECIMAL_NAME = "numberDecimal";
    public static final String FIELD_TYPE_NUMBER_DECIMAL_UPPER = "NUMBERDECIMAL";

    public static final int FIELD_TYPE_ANYTYPE = 29;
    public static final String FIELD_TYPE_ANYTYPE_NAME = "anyType";
    /**
     * Code 29 is the highest, which gives 30 codes counted from 0.
     */
    public static final String FIELD_TYPE_ANYTYPE_UPPER = "ANYTYPE";

    /**
     * Type name of the BIGINT type, which has no field type code.
     */
    public static final String BIGINT_TYPE_NAME = "BIGINT";

    /**
     * DECIMAL_PRECISION_LIMIT indicates the maximum precision offered for decimal values.
     */
    public static final int DECIMAL_PRECISION_LIMIT = 18;
    /**
     * This is defined as the limit itself, so the default precision changes whenever the limit
     * does and, as written, never exceeds it.
     */
    public static final int DECIMAL_PRECISION_DEFAULT = DECIMAL_PRECISION_LIMIT;

    public static final int MAX_BYTE_VALUE = 255;

    public static final int DEFAULT_PAD_LENGTH = 175;

    /**
     * MAX_LOB_LENGTH indicates the maximum length used for CLOB and BLOB values.
     */
    public static final int MAX_LOB_LENGTH = 131072;

    /**
     * DEFAULT_BUFFER_SIZE indicates the default size of transient buffers.
     */
    public static final int DEFAULT_BUFFER_SIZE = 256;

    /**
     * DEFAULT_COLUMN_SIZE indicates the fall-back column size.
     */
    public static final int DEFAULT_COLUMN_SIZE = 40;

    /**
     * MAX_REQUEST_SIZE specifies the maximum size limit for an individual WS request.
     */
    public static final int MAX_REQUEST_SIZE = 1024 * 1024 * 5;

    /**
     * DEFAULT_SCALE specifies the scale to use when constructing a decimal.
     */
    public static final int DEFAULT_SCALE = 9;

    public static final String TO_LABEL_KEYWORD = "TOLABEL";

}
