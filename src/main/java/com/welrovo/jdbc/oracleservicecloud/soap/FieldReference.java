/*
 * Holds the metadata of one class attribute as MetaDataFetcher.readAttribute fills it, and exposes
 * it to the type mapping through ClassField. Defaults apply when the metadata leaves a value out:
 * the type is STRING, every usage is ALLOWED, and searchable and nullable are true. The
 * custom-type and data-sub-type getters both return the maximum length. getDataTypeName prefers
 * the referenced type name over the type name.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

/** Metadata of one attribute of a service class. */
public class FieldReference implements ClassField {
	private String name;
	private String nativeName;
	private AttributeType attributeType = AttributeType.STRING;
	private Long maxLength;
	private Long maxValue;
	private Long minValue;
	private String pattern;
	private String referencedTypeName;
	private String typeName;
	private FieldUsage usageOnCreate = FieldUsage.ALLOWED;
	private FieldUsage usageOnDestroy = FieldUsage.ALLOWED;
	private FieldUsage usageOnGet = FieldUsage.ALLOWED;
	private FieldUsage usageOnUpdate = FieldUsage.ALLOWED;
	private boolean searchable = true;
	private boolean nullable = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNativeName() {
		return nativeName;
	}

	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
	}

	public AttributeType getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(AttributeType attributeType) {
		this.attributeType = attributeType;
	}

	@Override
	public AttributeType getDataType() {
		return attributeType;
	}

	/** The service's sub-type code (for instance the long text marker); here the maximum length. */
	public Long getDataSubType() {
		return maxLength;
	}

	@Override
	public Long getCustomType() {
		// ClassField's custom type is taken from the maximum length. For an attribute read with
		// MaxLength 255 this returns 255, and it returns null when no length was read.
		return maxLength;
	}

	@Override
	public String getDataTypeName() {
		// Reads the field directly, not getReferencedTypeName, so an unset referenced name falls
		// back to the type name instead of to the empty string.
		return referencedTypeName != null ? referencedTypeName : typeName;
	}

	public Long getMaxLength() {
		return maxLength;
	}

	/**
	 * Takes a primitive, so once set the length cannot be reset to null. For this reason
	 * readAttribute calls it only when a length is present.
	 */
	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	public Long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getReferencedTypeName() {
		// Returns "" rather than null when unset, unlike getTypeName.
		return referencedTypeName != null ? referencedTypeName : "";
	}

	public void setReferencedTypeName(String referencedTypeName) {
		this.referencedTypeName = referencedTypeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public FieldUsage getUsageOnCreate() {
		return usageOnCreate;
	}

	public void setUsageOnCreate(FieldUsage usage) {
		this.usageOnCreate = usage;
	}

	public FieldUsage getUsageOnDestroy() {
		return usageOnDestroy;
	}

	public void setUsageOnDestroy(FieldUsage usage) {
		this.usageOnDestroy = usage;
	}

	public FieldUsage getUsageOnGet() {
		return usageOnGet;
	}

	public void setUsageOnGet(FieldUsage usage) {
		this.usageOnGet = usage;
	}

	public FieldUsage getUsageOnUpdate() {
		return usageOnUpdate;
	}

	public void setUsageOnUpdate(FieldUsage usage) {
		this.usageOnUpdate = usage;
	}

	public boolean isCreatable() {
		// REQUIRED, IGNORED and ALLOWED all count as creatable; only NOT_ALLOWED does not.
		return usageOnCreate != FieldUsage.NOT_ALLOWED;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	@Override
	public String toString() {
		return name;
	}
}
