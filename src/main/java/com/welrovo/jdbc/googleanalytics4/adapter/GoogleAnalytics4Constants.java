/*
 * Holds string keys, fixed values, count limits and API address parts as interface fields. Java
 * makes such fields public, static and final, so any class implementing the interface can use them
 * unqualified. Most are camelCase names such as rows, totals, dimensionHeaders and metricValues.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

public interface GoogleAnalytics4Constants {
    public static final String PROPERTY_ID_KEY = "propertyId";
    public static final String ROW_ID_KEY = "rowId";
    public static final String START_DATE_KEY = "startDate";
    public static final String END_DATE_KEY = "endDate";
    public static final String START_MINUTES_AGO_KEY = "startMinutesAgo";
    public static final String END_MINUTES_AGO_KEY = "endMinutesAgo";
    public static final String LIMIT_KEY = "limit";
    public static final String KEEP_EMPTY_ROWS_KEY = "keepEmptyRows";
    public static final String RETURN_PROPERTY_QUOTA_KEY = "returnPropertyQuota";
    public static final String CURRENCY_CODE_KEY = "currencyCode";
    public static final String TIME_ZONE_KEY = "timeZone";
    public static final String DATA_LOSS_FROM_OTHER_ROW_KEY = "dataLossFromOtherRow";
    public static final String SCHEMA_RESTRICTION_RESPONSE_KEY = "schemaRestrictionResponse";
    public static final String SUBJECT_TO_THRESHOLDING_KEY = "subjectToThresholding";
    public static final String EMPTY_REASON_KEY = "emptyReason";
    /**
     * DATA_TYPE and DATA_VALUE hold the same string DATA. METADATA_KEY is upper case while
     * METADATA_FIELD_KEY below is lower-case metadata, so the two metadata keys are distinct
     * strings.
     */
    public static final String DATA_TYPE = "DATA";
    public static final String METADATA_KEY = "METADATA";
    public static final String API_NAME_KEY = "apiName";
    public static final String TYPE_KEY = "type";
    public static final String ZERO_STRING = "0";
    public static final String PROPERTY_PATH_TEMPLATE = "{propertyId/*}";
    public static final String BLOCKED_REASONS_KEY = "blockedReasons";
    public static final String DIMENSIONS_KEY = "dimensions";
    public static final String METRICS_KEY = "metrics";
    public static final String DIMENSION_KEY = "dimension";
    public static final String METRIC_KEY = "metric";
    public static final String DATA_VALUE = "DATA";
    public static final String DATE_RANGES_KEY = "dateRanges";
    public static final String NAME_KEY = "name";
    public static final String DIMENSION_HEADERS_KEY = "dimensionHeaders";
    public static final String METRIC_HEADERS_KEY = "metricHeaders";
    public static final String ROWS_KEY = "rows";
    public static final String TOTALS_KEY = "totals";
    public static final String MAXIMUMS_KEY = "maximums";
    public static final String MINIMUMS_KEY = "minimums";
    public static final String ROW_COUNT_KEY = "rowCount";
    public static final String METADATA_FIELD_KEY = "metadata";
    public static final String PROPERTY_QUOTA_KEY = "propertyQuota";
    public static final String METRIC_VALUES_KEY = "metricValues";
    public static final String METRIC_NAME_KEY = "metricName";
    public static final String RESTRICTED_METRIC_TYPES_KEY = "restrictedMetricTypes";
    /**
     * Fixed counts 9, 4 and 10. As compile-time constants they are inlined into classes that read
     * them, so changing one requires recompiling those classes.
     */
    public static final int DIMENSION_COUNT_LIMIT = 9;
    public static final int METRIC_COUNT_LIMIT = 4;
    public static final int RANGE_COUNT_LIMIT = 10;
    public static final String REALTIME_REPORTS = "REALTIMEREPORTS";
    public static final String MINUTE_RANGES_KEY = "minuteRanges";
    /**
     * The base address ends without a slash and each version path starts and ends with one, so
     * base + API_V1_PATH + a resource name joins with exactly one slash at each seam.
     */
    public static final String ADMIN_API_BASE_URL = "https://analyticsadmin.googleapis.com";
    public static final String API_V1_PATH = "/v1/";
    public static final String API_V1BETA_PATH = "/v1beta/";
    public static final String API_V1ALPHA_PATH = "/v1alpha/";
}
