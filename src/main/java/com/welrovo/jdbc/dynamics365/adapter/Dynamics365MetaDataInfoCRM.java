/*
 * Mutable holder for attribute metadata reported by the CRM service. The three validity flags
 * start true, maxLength, precision and finalPrecision use -1 to mean "not set", and the object
 * fields stay null until set. Accessors store and return values as given, with no checks.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import java.util.Map;

/**
 * Contains additional attribute metadata provided by the CRM service.
 */
public class Dynamics365MetaDataInfoCRM {
    /**
     * Because these start true, an attribute whose metadata never sets them counts as readable,
     * creatable and updatable.
     */
    private boolean validForUpdate = true;
    private boolean validForRead = true;
    private boolean validForCreate = true;

    private String attributeOf;
    private String attributeType;

    // -1 when not set
    private int maxLength = -1;

    /**
     * Kept as a string and left null when absent, unlike the int limits, which use -1.
     */
    private String maxValue;

    // -1 when not set
    private int precision = -1;

    // -1 when not set
    private int finalPrecision = -1;

    // maps option values to their descriptive names
    private Map<Integer, String> optionsSet;
    /**
     * Null until set, like optionsSet.
     */
    private String optionSetName;

    public boolean isValidForUpdate() {
        return validForUpdate;
    }

    public void setValidForUpdate(boolean validForUpdate) {
        this.validForUpdate = validForUpdate;
    }

    public boolean isValidForRead() {
        return validForRead;
    }

    public void setValidForRead(boolean validForRead) {
        this.validForRead = validForRead;
    }

    public boolean isValidForCreate() {
        return validForCreate;
    }

    public void setValidForCreate(boolean validForCreate) {
        this.validForCreate = validForCreate;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public int getPrecision() { 
        return precision;
    }
    
    public void setPrecision(int precision) { 
        this.precision = precision;
    }

    public int getFinalPrecision() { 
        return finalPrecision;
    }

    public void setFinalPrecision(int finalPrecision) { 
        this.finalPrecision = finalPrecision;
    }

    public String getAttributeOf() {
        return attributeOf;
    }
    public void setAttributeOf(String attributeOf) {
        this.attributeOf = attributeOf;
    }
    public String getAttributeType() {
        return attributeType;
    }
    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    /**
     * Returns the stored map reference itself, so a caller's changes show here. Returns null if
     * the map was never set.
     */
    public Map<Integer, String> getOptionsSet() {
        return optionsSet;
    }

    public void setOptionsSet(Map<Integer, String> optionsSet) {
        this.optionsSet = optionsSet;
    }

    public String getOptionSetName() {
        return optionSetName;
    }

    public void setOptionSetName(String optionSetName) { 
        this.optionSetName = optionSetName;
    }
}
