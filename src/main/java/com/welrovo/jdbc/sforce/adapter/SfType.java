/*
 * Derives every per-type property from the numeric native type id. These include the SOAP field
 * type used when fields are created, whether a custom length applies to defaults, precision and
 * scale bounds, create parameters, and flags for nullability, updates, generation, row id and
 * reference id. The constructor hands the TypeInfo to BaseType and then runs initialize once.
 * After that the values are fixed and exposed only through the getters.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.type.BaseType;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeInfo;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;

/**
 * <p/>
 * SalesForce type information.
 */
public class SfType extends BaseType
    implements SfTypes
{
    /**
     * Create parameters for length-based types.
     */
    static final String LENGTH_PARAM = "LENGTH";

    /**
     * Create parameters for decimal types.
     */
    static final String PRECISION_SCALE_PARAMS = "PRECISION,SCALE";

    SfType(
        SfTypeFactory factory,
        TypeInfo typeInfo)
    {
        super(factory, typeInfo);
        // Field initializers run after BaseType's constructor and before this call, so the values
        // set in initialize are not overwritten by the defaults declared below.
        initialize();
    }

    private String createParams = null;
    private boolean generated = false;
    private boolean updateable = true;
    /**
     * Stays -1 for every id except 13, which sets it to 0.
     */
    private int primaryKeyOrdinal = -1;
    /**
     * Starting bitmask. Some ids replace it, and initialize then clears bit 0x40 for every
     * non-string type.
     */
    private int filterable = 1023;
    private boolean refId = false;
    private boolean rowId = false;
    private SoapFieldType
		soapType;
    private int precision = 0;
    private Integer minScale = null;
    private Integer maxScale = null;
    private boolean customLengthForDefault;

    public boolean isRowId()
    {
        return rowId;
    }

    public boolean isRefId()
    {
        return refId;
    }

    public String getCreateParams()
    {
        return createParams;
    }

    public boolean isGenerated()
    {
        return generated;
    }

    public boolean isUpdateable()
    {
        return updateable;
    }

    public int getPrimaryKeyOrdinal()
    {
        return primaryKeyOrdinal;
    }

    public int getFilterable()
    {
        return filterable;
    }

    public SoapFieldType getSOAPType()
    {
        return soapType;
    }

    public boolean useCustomLengthForDefault()
    {
        return customLengthForDefault;
    }

    public int getPrecision() {
        return this.precision;
    }

    @Override
    public Integer getMinScale() {
        return this.minScale;
    }

    @Override
    public Integer getMaxScale() {
        return this.maxScale;
    }

    private void initialize()
    {
        // Ids 1, 2, 4, 19, 21 and any unlisted id map to a null SOAP type. Several ids can share
        // one SOAP type: 7 and 26 map to CURRENCY, and 9, 10 and 28 map to NUMBER.
        switch (getNativeTypeId()) {
        case 1:
            soapType = null;
            break;
        case 2:
            soapType = null;
        	break;
        case 4:
            soapType = null;
        	break;
        case 6:
        	soapType = SoapFieldType.CHECKBOX;
        	break;
        case 7:
        case 26:
            soapType = SoapFieldType.CURRENCY;
        	break;
        case 8:
            soapType = SoapFieldType.TEXT_AREA;
        	break;
        case 9:
            soapType = SoapFieldType.NUMBER;
        	break;
        case 10:
        case 28:
            soapType = SoapFieldType.NUMBER;
        	break;
        case 11:
        case 27:
            soapType = SoapFieldType.PERCENT;
        	break;
        case 12:
            soapType = SoapFieldType.PHONE;
        	break;
        case 14:
            soapType = SoapFieldType.DATE;
        	break;
        case 16:
            soapType = SoapFieldType.DATE_TIME;
        	break;
        case 17:
            soapType = SoapFieldType.URL;
        	break;
        case 18:
            soapType = SoapFieldType.EMAIL;
        	break;
        case 19:
            soapType = null;
        	break;
        case 21:
            soapType = null;
        	break;
        case 22:
            soapType = SoapFieldType.TEXT;
        	break;
        case 23:
            soapType = SoapFieldType.HTML;
        	break;
        case 24:
            soapType = SoapFieldType.LONG_TEXT_AREA;
        	break;
        case 25:
            soapType = SoapFieldType.AUTO_NUMBER;
        	break;
        default:
        	soapType = null;
            break;
        }
        
        // Ids 4 through 16 and 26 through 28 clear the flag, and every other id sets it.
        switch (getNativeTypeId()) {
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 26:
        case 27:
        case 28:
            customLengthForDefault = false;
            break;
        default:
            customLengthForDefault = true;
        }

        // The value starts from getJDBCPrecision, and the switch below may override it. For id 10,
        // the start is 15, then case 10 sets 18, so getPrecision returns 18 while getJDBCPrecision
        // still returns 15.
        precision = getJDBCPrecision();

        switch (getNativeTypeId()) {
            case 4:
                filterable = 899;
                refId = true;
                break;
            case 6:
                nullable = false;
                precision = 1;
            	filterable = 771;
                break;
            case 7:
            case 10:
            case 11:
            case 26:
            case 27:
            case 28:
            	// The fixed-point ids share precision 18 and a scale range of 0 to 18.
            	createParams = PRECISION_SCALE_PARAMS;
            	unsigned = false;
                autoIncrement = false;
                precision = 18;
                minScale = 0;
                maxScale = 18;
            	break;
            case 9:
                unsigned = false;
                autoIncrement = false;
                precision = 9;
                minScale = 0;
                maxScale = 0;
            	break;
            // Id 13 is the row id: it cannot be null or updated, and it is key position 0.
            case 13:
                nullable = false;
                updateable = false;
                primaryKeyOrdinal = 0;
                filterable = 959;
                rowId = true;
                break;
            case 14:
                precision = 10;
            	break;
            case 15:
                precision = 8;
            	break;
            case 16:
                precision = 19;
                minScale = 0;
                maxScale = 0;
            	break;
            case 19:
            case 22:
            case 23:
            case 24:
            	createParams = LENGTH_PARAM;
                break;
            // Id 25 values are generated: they are auto-incremented, not nullable and not
            // updateable.
            case 25:
            	nullable = false;
                updateable = false;
                generated = true;
                autoIncrement = true;
                break;
            default:
                break;
        }
        // only string types keep the 0x40 filter flag
        if (!isString()) {
            filterable &= ~0x40;
        }
    }
    
    /**
     * Only id 10 is overridden, to 15; all other ids use BaseType's precision.
     */
    @Override
    public int getJDBCPrecision(){
    	int result = 0;
    	switch (getNativeTypeId()) {
        case 10:
    		result = 15;
    		break;
    		default:
    			result = super.getJDBCPrecision();
    	}
    	return result;
    }
}

// End SfType.java
