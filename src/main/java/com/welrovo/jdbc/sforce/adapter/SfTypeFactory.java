/*
 * Declares one SfType for each native type id, built through a TypeFactoryBase helper that sets
 * its JDBC shape. Each declaration also supplies a lower-case type name, an upper-case type name
 * and a value accessor. Character types additionally get the default collation and a length.
 * createType turns a TypeInfo into an SfType, whose initialize switches on these same ids to
 * derive SOAP types and flags. INSTANCE is a shared instance whose fields are built when the class
 * is first initialized.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.type.CollationUtil;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeFactoryBase;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeInfo;

/**
 * <p/>
 * SalesForce type factory.
 */
public class SfTypeFactory
    extends TypeFactoryBase<SfType>
    implements SfTypes
{
    /**
     * Id 6 is the checkbox type; SfType makes it non-nullable with precision 1.
     */
    public final SfType booleanType = newBoolean(
        6,
        "boolean",
        "CHECKBOX",
        SfAccessorBoolean.INSTANCE,
        null );
    /**
     * Id 22 with length 255. alterAddForeignKey accepts only columns of this id that have length
     * 18.
     */
    public final SfType stringType = newVarChar(
        22,
        "string",
        "TEXT",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    /**
     * Id 8 shares the string accessor and length 255 but maps to TEXT_AREA in SfType.
     */
    public final SfType textAreaType = newVarChar(
        8,
        "textarea",
        "TEXTAREA",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    /**
     * Ids 13 and 4 both use length 18. SfType marks 13 as the row id and 4 as a reference id.
     */
    public final SfType idType = newVarChar(
        13,
        "id",
        "ID",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        18L,
        null );
    public final SfType referenceType = newVarChar(
        4,
        "reference",
        "REFERENCE",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        18L,
        null );
    /**
     * Id 25 with length 30; SfType marks its values as generated.
     */
    public final SfType autoNumberType = newVarChar(
        25,
        "autonumber",
        "AUTONUMBER",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        30L,
        null );
    public final SfType urlType = newVarChar(
        17,
        "url",
        "URL",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    public final SfType emailType = newVarChar(
        18,
        "email",
        "EMAIL",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        80L,
        null );
    public final SfType phoneType = newVarChar(
        12,
        "phone",
        "PHONE",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        40L,
        null );
    /**
     * Id 19 with length 175; SfType gives it LENGTH create parameters but a null SOAP type.
     */
    public final SfType encryptedStringType = newVarChar(
        19,
        "encryptedstring",
        "ENCRYPTEDTEXT",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        175L,
        null );
    public final SfType picklistType = newVarChar(
        1,
        "picklist",
        "PICKLIST",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    /**
     * Id 2 with length 4099, the largest of the varchar types here.
     */
    public final SfType multiPicklistType = newVarChar(
        2,
        "multipicklist",
        "MULTISELECTPICKLIST",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        4099L,
        null );
    /**
     * Ids 29, 3 and 20 are not listed in any SfType switch, so every property they get comes from
     * the default branches.
     */
    public final SfType anyType = newVarChar(
        29,
        "anyType",
        "ANYTYPE",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    public final SfType comboBoxType = newVarChar(
        3,
        "combobox",
        "COMBOBOX",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    public final SfType dataCategoryGroupReferenceType = newVarChar(
        20,
        "datacategorygroupreference",
        "DATACATEGORYGROUPREFERENCE",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    /**
     * Id 21 is listed in SfType with a null SOAP type and otherwise takes the defaults.
     */
    public final SfType locationType = newVarChar(
        21,
        "location",
        "LOCATION",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );
    /**
     * Id 9 with 9L, matching the precision 9 and scale 0..0 that SfType sets for it.
     */
    public final SfType intType = newInteger(
        9,
        "int",
        "INT",
        SfAccessorInteger.instance,
        9L,
        null );
    public final SfType dateType = newDate(
        14,
        "date",
        "DATE",
        SfAccessorDate.INSTANCE,
        null );
    /**
     * Ids 16 and 15 take 0 here; SfType later sets precision 19 for 16 and 8 for 15.
     */
    public final SfType dateTimeType = newTimestamp(
        16,
        "datetime",
        "DATETIME",
        SfAccessorTimestamp.instance,
        0,
        null );
    public final SfType timeType = newTime(
        15,
        "time",
        "TIME",
        SfAccessorTime.instance,
        0,
        null );
    /**
     * Id 5 with 5242880 (5 × 1024 × 1024); SfType gives it a null SOAP type and no custom length
     * for defaults.
     */
    public final SfType base64Type = newLongVarBinary(
        5,
        "base64",
        "BINARY",
        SfAccessorBytes.INSTANCE,
        5242880L,
        null );
    /**
     * Ids 10, 26 and 27 all use the double accessor, but SfType overrides their precision to 18.
     */
    public final SfType doubleType = newDouble(
        10,
        "double",
        "NUMBER",
        SfAccessorDouble.instance,
        null );
    /**
     * Ids 28, 7 and 11 pass 18L and 0, which match the precision 18 and minimum scale 0 that
     * SfType sets for them.
     */
    public final SfType numberDecimalType = newDecimal(
        28,
        "numberDecimal",
        "NUMBERDECIMAL",
        SfAccessorBigDecimal.INSTANCE,
        18L,
        0,
        null );
    public final SfType currencyType = newDecimal(
        7,
        "currency",
        "CURRENCY",
        SfAccessorBigDecimal.INSTANCE,
        18L,
        0,
        null );
    public final SfType percentType = newDecimal(
        11,
        "percent",
        "PERCENT",
        SfAccessorBigDecimal.INSTANCE,
        18L,
        0,
        null );
    public final SfType currencyDoubleType = newDouble(
        26,
        "currencyDouble",
        "CURRENCYDOUBLE",
        SfAccessorDouble.instance,
        null );
    public final SfType percentDoubleType = newDouble(
        27,
        "percentDouble",
        "PERCENTDOUBLE",
        SfAccessorDouble.instance,
        null );
    /**
     * Ids 24 and 23 are the long varchar types, each with 131072 (128 × 1024).
     */
    public final SfType longTextAreaType = newLongVarChar(
        24,
        "longtextarea",
        "LONGTEXTAREA",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        131072L,
        null );
    public final SfType htmlType = newLongVarChar(
        23,
        "html",
        "HTML",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        131072L,
        null );
    /**
     * Id 0 falls into every default branch of SfType: null SOAP type, custom length for defaults,
     * and no create parameters.
     */
    public final SfType unknownType = newVarChar(
        0,
        "unknown",
        "UNKNOWN",
        SfAccessorString.INSTANCE,
        CollationUtil.getDefault(),
        255L,
        null );

    /**
     * Static and declared after the instance fields; each of its typed fields is built once, when
     * this class is initialized.
     */
    public static final SfTypeFactory INSTANCE
        = new SfTypeFactory();

    @Override
    public SfType createType(TypeInfo typeInfo)
    {
        // Returns a new SfType on every call and caches nothing.
        return new SfType( this, typeInfo );
    }
}

// End SfTypeFactory.java
