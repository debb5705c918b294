/*
 * Builds the single Dynamics365 property template. The private constructor runs once, when the
 * static instance field is initialized, and registers 41 properties, in alphabetical order of
 * name, on the template obtained from BaseConfigTemplate. Each addProperty call gives the property
 * name, a short alias (such as sdp for ServiceDiscoveryPath, the same pairing the driver lists)
 * and a number. Then comes a default and either a minimum and maximum, a list of allowed values,
 * or nothing more, plus an optional validator. The public constants below hold those names,
 * defaults, bounds and value indexes, so other code can read them.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.dynamics365.phoenix.api.props.PropertyValidators;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertyValidator;

public class Dynamics365ConfigTemplate extends BaseConfigTemplate {

    private Dynamics365ConfigTemplate() {
        // Every addProperty call below registers one property on the same template; nothing here
        // checks for a repeated name, so each new property needs exactly one call.
        super("com.welrovo.jdbc.dynamics365.Dynamics365Local");

        // Range form with default 12; the bounds accept any value from 0 up to Integer.MAX_VALUE.
        getTemplate().addProperty("ArrayNormalizationThreshold", "art", 72, arrayNormalizationThresholdDefault, 0, Integer.MAX_VALUE, null);

        // Range form; the default 10240 is 10 * 1024 and the maximum 104857600 is 100 * 1024 *
        // 1024.
        getTemplate().addProperty("CompressMap", "csm", 74, compressMapDefault, compressMapMinimum, compressMapMaximum, null);

        // Allowed-values form: a default of Include followed by the value list instead of bounds.
        getTemplate().addProperty("CustomPrefix", "cpx", 99, customPrefixDefault, customPrefixValues, null);

        // A string default, new_, registered with the range form and bounds 0 to
        // Integer.MAX_VALUE.
        getTemplate().addProperty("CustomPrefixName", "cpxn", 99, customPrefixNameDefault, 0, Integer.MAX_VALUE, null);

        // One of only two registrations with a validator; PropertyValidators.specialCharValidator
        // is passed alongside the allowed values, and SubtractTables has the other one.
        getTemplate().addProperty("CustomSuffix", "csx", 75, customSuffixDefault, customSuffixValues, PropertyValidators.specialCharValidator);

        // The three Default* properties are registered under name constants rather than literals,
        // so code reading them can use the same constants; datetime scale runs from 0 to 9 with
        // default 0.
        getTemplate().addProperty(defaultDatetimeScaleProperty, "ddts", 74, datetimeScaleDefault, datetimeScaleMinimum, datetimeScaleMaximum, null);

        getTemplate().addProperty(defaultDecimalPrecisionProperty, "ddp", 74, decimalPrecisionDefault, decimalPrecisionMinimum, decimalPrecisionMaximum, null);

        getTemplate().addProperty(defaultDecimalScaleProperty, "dds", 74, decimalScaleDefault, decimalScaleMinimum, decimalScaleMaximum, null);

        getTemplate().addProperty("DeletedRowsBehavior", "drb", 75, deletedRowsBehaviorDefault, deletedRowsBehaviorValues, null);

        // Default-only form: boolean properties like this one take no bounds and no value list.
        getTemplate().addProperty("EnableCatalogSupport", "ecs", 75, enableCatalogSupportDefault, null);

        // Defaults to true; the number 103 is shared only with ShowNameColumns and UseLookupNames.
        getTemplate().addProperty(fetchOptionListsProperty, "fol", 103, fetchOptionListsDefault, null);

        // Bounds 0 to 1 with default 1, so only the values 0 and 1 pass the bounds.
        getTemplate().addProperty("FlattenArrayBase", "fab", 79, flattenArrayBaseDefault, flattenArrayBaseMinimum, flattenArrayBaseMaximum, null);

        // The literal GeneratedKeys matches generatedKeysProperty, so a rename has to change both.
        getTemplate().addProperty("GeneratedKeys", "gkys", 74, generatedKeysDefault, null);

        getTemplate().addProperty("IdentifierCase", "idc", 75, identifierCaseDefault, identifierCaseValues, null);

        getTemplate().addProperty("JSONColumns", "jcs", 79, jsonColumnsDefault, null);

        // No default and bounds 0 to 5; the (Object) and (PropertyValidator) casts fix which
        // addProperty overload the null arguments belong to.
        getTemplate().addProperty("KeywordConflictSuffix", "kcs", 99, (Object) null, keywordConflictSuffixMinimum, keywordConflictSuffixMaximum, (PropertyValidator) null);

        getTemplate().addProperty("LegacyVirtualKeys", "lvk", 78, legacyVirtualKeysDefault, null);

        getTemplate().addProperty("LocalTables", "ltb", 75, localTablesDefault, null);

        getTemplate().addProperty("MapSystemColumnNames", "mscn", 75, mapSystemColumnNamesDefault, null);

        getTemplate().addProperty(maxBinarySizeProperty, "mxbs", 74, maxBinarySizeDefault, maxBinarySizeMinimum, maxBinarySizeMaximum, null);

        // No default, typed with (Integer) null, and unbounded above; MinServiceVersion below has
        // the same shape, and both literals match their name constants.
        getTemplate().addProperty("MaxServiceVersion", "maxsver", 75, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);

        getTemplate().addProperty(maxVarcharSizeProperty, "mxvs", 74, maxVarcharSizeDefault, maxVarcharSizeMinimum, maxVarcharSizeMaximum, null);

        getTemplate().addProperty("MinServiceVersion", "minsver", 75, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);

        getTemplate().addProperty("PersistMetaMap", "pmap", 75, persistMetaMapDefault, null);

        // A string default, position, registered with bounds 1 to 20.
        getTemplate().addProperty("PositionName", "posn", 75, positionNameDefault, positionNameMinimum, positionNameMaximum, null);

        getTemplate().addProperty("QualifyNormalizedNames", "qnn", 74, qualifyNormalizedNamesDefault, qualifyNormalizedNamesValues, null);

        // The default 100 equals the maximum, so the default sits at the upper bound.
        getTemplate().addProperty("SchemaDepth", "snd", 74, schemaDepthDefault, schemaDepthMinimum, schemaDepthMaximum, null);

        getTemplate().addProperty("SchemaFormat", "sfmt", 74, Dynamics365ConfigTemplate.schemaFormatDefault, Dynamics365ConfigTemplate.schemaFormatValues, null);

        // This and the next two service properties share one shape: no default, bounds 0 to
        // Integer.MAX_VALUE and no validator.
        getTemplate().addProperty(serviceDiscoveryPathProperty, "sdp", 75, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);

        getTemplate().addProperty(serviceListProperty, "slist", 75, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);

        getTemplate().addProperty(serviceRelativePathProperty, "srp", 75, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);

        // No default; the allowed values are Latest and All, at the positions given by
        // serviceVersionLatestIndex and serviceVersionAllIndex.
        getTemplate().addProperty(serviceVersionProperty, "sver", 75, null, serviceVersionValues, null);

        getTemplate().addProperty("ShowInternalTables", "sit", 75, showInternalTablesDefault, null);

        getTemplate().addProperty(showNameColumnsProperty, "snc", 103, showNameColumnsDefault, null);

        getTemplate().addProperty("SpecialCharBehavior", "scb", 75, specialCharBehaviorDefault, specialCharBehaviorValues, null);

        // The default CaseMatch is entry 1 of stringCollationValues.
        getTemplate().addProperty(stringCollationModeProperty, "stcom", 74, stringCollationDefault, stringCollationValues, null);

        // The minimum is the literal 0, equal to subtractTablesMinimum; the maximum 10240 comes
        // from subtractTablesMaximum; BaseConfigTemplate.Validators.subtractTablesValidator is
        // passed as the validator.
        getTemplate().addProperty("SubtractTables", "subt", 75, (Object) null, 0, subtractTablesMaximum, BaseConfigTemplate.Validators.subtractTablesValidator);

        getTemplate().addProperty("UppercaseIdentifiers", "uci", 75, uppercaseIdentifiersDefault, null);

        getTemplate().addProperty(useEntityTypeNamesProperty, "uetn", 99, useEntityTypeNamesDefault, null);

        getTemplate().addProperty("UseIntegrationNames", "uin", 75, useIntegrationNamesDefault, null);

        getTemplate().addProperty(useLookupNamesProperty, "uln", 103, useLookupNamesDefault, null);
    }

    public static final int arrayNormalizationThresholdDefault = 12;

    /**
     * Equals 10 * 1024.
     */
    public static final int compressMapDefault = 10240;

    public static final int compressMapMinimum = 0;

    /**
     * Equals 100 * 1024 * 1024.
     */
    public static final int compressMapMaximum = 104857600;

    public static final String customPrefixDefault = "Include";

    public static final String customPrefixNameDefault = "new_";

    public static final String customSuffixDefault = "Strip";

    public static final String defaultDatetimeScaleProperty = "DefaultDatetimeScale";

    public static final int datetimeScaleMinimum = 0;

    public static final int datetimeScaleDefault = 0;

    /**
     * DefaultDatetimeScale accepts 0 through 9.
     */
    public static final int datetimeScaleMaximum = 9;

    public static final String defaultDecimalPrecisionProperty = "DefaultDecimalPrecision";

    public static final int decimalPrecisionDefault = 22;

    public static final int decimalPrecisionMinimum = 0;

    /**
     * Precision and scale share the same bounds, 0 to 256; their defaults are 22 and 10.
     */
    public static final int decimalPrecisionMaximum = 256;

    public static final String defaultDecimalScaleProperty = "DefaultDecimalScale";

    public static final int decimalScaleDefault = 10;

    public static final int decimalScaleMinimum = 0;

    public static final int decimalScaleMaximum = 256;

    public static final String deletedRowsBehaviorDefault = "Exclude";

    public static final boolean enableCatalogSupportDefault = false;

    public static final String fetchOptionListsProperty = "FetchOptionLists";

    public static final boolean fetchOptionListsDefault = true;

    public static final int flattenArrayBaseDefault = 1;

    public static final int flattenArrayBaseMinimum = 0;

    /**
     * With minimum 0 and maximum 1, FlattenArrayBase has only two legal values.
     */
    public static final int flattenArrayBaseMaximum = 1;

    /**
     * Same text as the literal used to register GeneratedKeys.
     */
    public static final String generatedKeysProperty = "GeneratedKeys";

    public static final boolean generatedKeysDefault = false;

    public static final String identifierCaseDefault = "Upper";

    public static final boolean jsonColumnsDefault = false;

    public static final int keywordConflictSuffixMinimum = 0;

    public static final int keywordConflictSuffixMaximum = 5;

    public static final boolean legacyVirtualKeysDefault = false;

    public static final boolean localTablesDefault = false;

    public static final boolean mapSystemColumnNamesDefault = false;

    public static final String maxBinarySizeProperty = "MaxBinarySize";

    public static final int maxBinarySizeDefault = 2000;

    public static final int maxBinarySizeMinimum = 0;

    public static final int maxBinarySizeMaximum = Integer.MAX_VALUE;

    /**
     * Same text as the literal used to register MaxServiceVersion.
     */
    public static final String maxServiceVersionProperty = "MaxServiceVersion";

    public static final String maxVarcharSizeProperty = "MaxVarcharSize";

    public static final int maxVarcharSizeDefault = 2000;

    public static final int maxVarcharSizeMinimum = 0;

    public static final int maxVarcharSizeMaximum = Integer.MAX_VALUE;

    /**
     * Same text as the literal used to register MinServiceVersion.
     */
    public static final String minServiceVersionProperty = "MinServiceVersion";

    public static final boolean persistMetaMapDefault = false;

    public static final String positionNameDefault = "position";

    public static final int positionNameMinimum = 1;

    /**
     * PositionName is registered with bounds 1 to 20.
     */
    public static final int positionNameMaximum = 20;

    public static final String qualifyNormalizedNamesDefault = "No";

    public static final int schemaDepthDefault = 100;

    public static final int schemaDepthMinimum = 0;

    /**
     * The default 100 equals this maximum.
     */
    public static final int schemaDepthMaximum = 100;

    public static final String schemaFormatDefault = "Mixed";

    public static final String serviceDiscoveryPathProperty = "ServiceDiscoveryPath";

    public static final String serviceListProperty = "ServiceList";

    public static final String serviceRelativePathProperty = "ServiceRelativePath";

    public static final String serviceVersionProperty = "ServiceVersion";

    public static final String serviceVersionLatest = "Latest";

    public static final String serviceVersionAll = "All";

    /**
     * Position of serviceVersionLatest in serviceVersionValues; the All index is 1 in the same
     * way, so reordering the array means updating both indexes.
     */
    public static final int serviceVersionLatestIndex = 0;

    public static final int serviceVersionAllIndex = 1;

    public static final String[] serviceVersionValues = new String[]{serviceVersionLatest, serviceVersionAll};

    public static final boolean showInternalTablesDefault = false;

    public static final String showNameColumnsProperty = "ShowNameColumns";

    public static final boolean showNameColumnsDefault = false;

    public static final String specialCharBehaviorDefault = "Strip";

    public static final String stringCollationModeProperty = "StringCollationMode";

    public static final String stringCollationMatch = "Match";

    public static final String stringCollationCaseMatch = "CaseMatch";

    public static final String stringCollationNoMatch = "NoMatch";

    /**
     * Positions in stringCollationValues: Match 0, CaseMatch 1, NoMatch 2; the array order and
     * these indexes must agree.
     */
    public static final int stringCollationMatchIndex = 0;

    public static final int stringCollationCaseMatchIndex = 1;

    public static final int stringCollationNoMatchIndex = 2;

    public static final String[] stringCollationValues = new String[]{stringCollationMatch, stringCollationCaseMatch, stringCollationNoMatch};

    /**
     * Same text as stringCollationCaseMatch, so the default sits at stringCollationCaseMatchIndex,
     * which is 1.
     */
    public static final String stringCollationDefault = "CaseMatch";

    /**
     * The SubtractTables registration writes the literal 0, which equals this value.
     */
    public static final int subtractTablesMinimum = 0;

    public static final int subtractTablesMaximum = 10240;

    public static final boolean uppercaseIdentifiersDefault = true;

    public static final String useEntityTypeNamesProperty = "UseEntityTypeNames";

    public static final boolean useEntityTypeNamesDefault = false;

    public static final boolean useIntegrationNamesDefault = true;

    public static final String useLookupNamesProperty = "UseLookupNames";

    public static final boolean useLookupNamesDefault = false;

    // declared after the value arrays so they are set when the constructor runs
    public static final Dynamics365ConfigTemplate instance = new Dynamics365ConfigTemplate();

}
