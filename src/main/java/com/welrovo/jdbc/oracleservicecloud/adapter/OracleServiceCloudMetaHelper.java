/*
 * Static helpers that shape SOAP metadata and connection settings for the driver. A fixed table
 * overrides the maximum length of known object attributes, and namespace tests decide whether a
 * type name is qualified as namespace plus "$" plus type; removeNamespaceIfNeeded undoes that
 * prefix. The login URI is built from connection properties, forced to https and given the SOAP
 * endpoint path when the value doesn't already match it. Two further checks classify one kind of
 * service error and reject non-read-only access to certain table names.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorMessages;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.StringUtil;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class OracleServiceCloudMetaHelper {
    private OracleServiceCloudMetaHelper() {
    }

    /**
     * Used with matches(), so the whole string must fit: any host and port may sit between the
     * scheme and the endpoint path, and the case-insensitive flag lets a value such as an
     * upper-case scheme count as already complete.
     */
    private static final Pattern loginUrlPattern = Pattern.compile("https://.*/services/soap/connect/soap", Pattern.CASE_INSENSITIVE);

    /**
     * Joins namespace and type in getQualifiedTypeName and is split on in removeNamespaceIfNeeded,
     * so both stay consistent only while they share this one constant.
     */
    public static final String namespaceSeparator = "$";
    /**
     * Keys are exact, case-sensitive dotted paths of object and attribute, possibly nested (for
     * example "Opportunity.Quotes.LineItems.Comment"). The map is filled once in the static block
     * below and only read afterwards.
     */
    private static final HashMap<String, Integer> maxLengthsByAttribute = new HashMap<String, Integer>();
    static {
        maxLengthsByAttribute.put("Account.Signature"                        , 4000);
        maxLengthsByAttribute.put("AnalyticsReport.Columns.Description"      , 1048576);
        maxLengthsByAttribute.put("AnalyticsReport.Columns.Heading"          , 1048576);
        maxLengthsByAttribute.put("AnalyticsReport.Filters.Values"           , 1048576);
        maxLengthsByAttribute.put("Answer.Comments"                          , 4000);
        maxLengthsByAttribute.put("Answer.Comment"                           , 4000);
        maxLengthsByAttribute.put("Answer.CommonComments"                    , 4000);
        maxLengthsByAttribute.put("Answer.CommonComment"                     , 4000);
        maxLengthsByAttribute.put("Answer.Keywords"                          , 4000);
        maxLengthsByAttribute.put("Answer.Question"                          , 1048576);
        maxLengthsByAttribute.put("Answer.Solution"                          , 1048576);
        maxLengthsByAttribute.put("Answer.URL"                               , 4000);
        maxLengthsByAttribute.put("Asset.Description"                        , 4000);
        maxLengthsByAttribute.put("Answer.Banner.Text"                       , 4000);
        maxLengthsByAttribute.put("Contact.Banner.Text"                      , 4000);
        maxLengthsByAttribute.put("Incident.Banner.Text"                     , 4000);
        maxLengthsByAttribute.put("Opportunity.Banner.Text"                  , 4000);
        maxLengthsByAttribute.put("Organization.Banner.Text"                 , 4000);
        maxLengthsByAttribute.put("ConnectError.ErrorDescription"            , 1048576);
        maxLengthsByAttribute.put("ConnectErrorDetail.ErrorMessage"          , 1048576);
        maxLengthsByAttribute.put("DistributionEmailAddress.Comment"         , 4000);
        maxLengthsByAttribute.put("DistributionEmailList.Comment"            , 4000);
        maxLengthsByAttribute.put("DistributionEmailListAddress.Comment"     , 4000);
        maxLengthsByAttribute.put("Account.Emails.Certificate"               , 4000);
        maxLengthsByAttribute.put("Contact.Emails.Certificate"               , 4000);
        maxLengthsByAttribute.put("EventSubscription.EndPoint"               , 4000);
        maxLengthsByAttribute.put("EventSubscription.ObjectShape"            , 1048576);
        maxLengthsByAttribute.put("EventSubscription.ObjectShapeXml"         , 1048576);
        maxLengthsByAttribute.put("Answer.FileAttachments.ContentType"       , 128);
        maxLengthsByAttribute.put("Contact.FileAttachments.ContentType"      , 128);
        maxLengthsByAttribute.put("Incident.FileAttachments.ContentType"     , 128);
        maxLengthsByAttribute.put("Opportunity.FileAttachments.ContentType"  , 128);
        maxLengthsByAttribute.put("Organization.FileAttachments.ContentType" , 128);
        maxLengthsByAttribute.put("Answer.FileAttachments.URL"               , 4000);
        maxLengthsByAttribute.put("Contact.FileAttachments.URL"              , 4000);
        maxLengthsByAttribute.put("Incident.FileAttachments.URL"             , 4000);
        maxLengthsByAttribute.put("Opportunity.FileAttachments.URL"          , 4000);
        maxLengthsByAttribute.put("Organization.FileAttachments.URL"         , 4000);
        maxLengthsByAttribute.put("Incident.ReferenceNumber"                 , 13);
        maxLengthsByAttribute.put("Variable.InterfaceValues.Value"           , 4000);
        maxLengthsByAttribute.put("SalesProduct.Descriptions.LabelText"      , 4000);
        maxLengthsByAttribute.put("ServiceCategory.Descriptions.LabelText"   , 4000);
        maxLengthsByAttribute.put("ServiceDisposition.Descriptions.LabelText", 4000);
        maxLengthsByAttribute.put("ServiceProduct.Descriptions.LabelText"    , 4000);
        maxLengthsByAttribute.put("MailMessageBody.Html"                     , 1048576);
        maxLengthsByAttribute.put("MailMessageBody.Text"                     , 1048576);
        maxLengthsByAttribute.put("Answer.Notes.Text"                        , 1048576);
        maxLengthsByAttribute.put("Contact.Notes.Text"                       , 1048576);
        maxLengthsByAttribute.put("Incident.Notes.Text"                      , 1048576);
        maxLengthsByAttribute.put("Opportunity.Notes.Text"                   , 1048576);
        maxLengthsByAttribute.put("Organization.Notes.Text"                  , 1048576);
        maxLengthsByAttribute.put("Opportunity.LeadRejectDescription"        , 4000);
        maxLengthsByAttribute.put("Opportunity.Summary"                      , 4000);
        maxLengthsByAttribute.put("Opportunity.WinLossDescription"           , 4000);
        maxLengthsByAttribute.put("Opportunity.Quotes.Comment"               , 4000);
        maxLengthsByAttribute.put("Opportunity.Quotes.SentTo"                , 4000);
        maxLengthsByAttribute.put("Opportunity.Quotes.LineItems.AdjustedDescription" , 4000);
        maxLengthsByAttribute.put("Opportunity.Quotes.LineItems.Comment"     , 4000);
        maxLengthsByAttribute.put("Opportunity.Quotes.LineItems.OriginalDescription" , 4000);
        maxLengthsByAttribute.put("PurchasedProduct.Comment"                 , 4000);
        maxLengthsByAttribute.put("SalesProduct.Schedules.Comment"           , 4000);
        maxLengthsByAttribute.put("SalesTerritory.Comment"                   , 4000);
        maxLengthsByAttribute.put("SSOIdentityProvider.EntityID"             , 4000);
        maxLengthsByAttribute.put("SSOIdentityProvider.LogoutServiceURL"     , 4000);
        maxLengthsByAttribute.put("SSOIdentityProvider.SSOServiceURL"        , 4000);
        maxLengthsByAttribute.put("SSOServiceProvider.AssertionAudienceRestriction" , 4000);
        maxLengthsByAttribute.put("SSOServiceProvider.AssertionConsumerServiceURL" , 4000);
        maxLengthsByAttribute.put("SSOServiceProvider.EntityIDURL"           , 4000);
        maxLengthsByAttribute.put("SSOServiceProvider.LogoutServiceURL"      , 4000);
        maxLengthsByAttribute.put("SSOServiceApplication.ApplicationURL"     , 4000);
        maxLengthsByAttribute.put("SSOServiceApplication.Description"        , 4000);
        maxLengthsByAttribute.put("Task.Comment"                             , 4000);
        maxLengthsByAttribute.put("Incident.Threads.MailHeader"              , 1048576);
        maxLengthsByAttribute.put("Incident.Threads.Text"                    , 1048576);
        maxLengthsByAttribute.put("Incident.BilledMinutes.Comment"           , 4000);
        maxLengthsByAttribute.put("Country.Abbreviation"                     , 3);
        maxLengthsByAttribute.put("Country.ISOCode"                          , 2);
        maxLengthsByAttribute.put("Country.PhoneCode"                        , 10);
        maxLengthsByAttribute.put("Country.PhoneMask"                        , 80);
        maxLengthsByAttribute.put("Configuration.Name"                       , 1048576);
        maxLengthsByAttribute.put("Configuration.Value"                      , 1048576);
        maxLengthsByAttribute.put("MessageBase.Name"                         , 1048576);
        maxLengthsByAttribute.put("MessageBase.Value"                        , 1048576);
        maxLengthsByAttribute.put("SystemInformation.XdbcDriverInformation.OperationParameters.Value", 4000);
    }

    /**
     * Looks up objectName + "." + attributeName; for example "Incident" and "ReferenceNumber" give
     * the key "Incident.ReferenceNumber", so att gets a maximum length of 13. Attributes not in
     * the table keep whatever length att already had. The (long)(int) cast unboxes the Integer and
     * widens it for setMaxLength.
     */
    public static void correctAttributeMaxLength(String objectName, String attributeName, FieldReference att) {
        Integer correctMaxLength = maxLengthsByAttribute.get(objectName + "." + attributeName);
        if (correctMaxLength != null)
            att.setMaxLength((long)(int)correctMaxLength);
    }

    /**
     * Exact, case-sensitive comparison called on the argument, so a null namespace throws
     * NullPointerException, unlike isCustomNamespace, which returns false for null.
     */
    public static boolean isBaseNamespace(String namespace) {
        return namespace.equals("urn:base.ws.rightnow.com/v1_4");
    }

    /**
     * Anything non-null that is not one of the five built-in namespaces counts as custom,
     * including an empty string; null is never custom.
     */
    public static boolean isCustomNamespace(String namespace) {
        return (namespace != null
                && !namespace.equals("urn:base.ws.rightnow.com/v1_4")
                && !namespace.equals("urn:generic.ws.rightnow.com/v1_4")
                && !namespace.equals("urn:metadata.ws.rightnow.com/v1_4")
                && !namespace.equals("urn:nullfields.ws.rightnow.com/v1_4")
                && !namespace.equals("urn:objects.ws.rightnow.com/v1_4"));
    }

    /**
     * Same exact comparison as isBaseNamespace, and likewise throws on null.
     */
    public static boolean isObjectNamespace(String namespace) {
        return namespace.equals("urn:objects.ws.rightnow.com/v1_4");
    }

    /**
     * Only custom namespaces are kept: namespace "urn:x" with type "Foo" gives "urn:x$Foo", while
     * a built-in or null namespace yields just "Foo".
     */
    public static String getQualifiedTypeName(ClassFilter classMetadata) {
        String type = classMetadata.getTypeName();
        String namespace = classMetadata.getNamespace();
        if (isCustomNamespace(namespace))
            return namespace + namespaceSeparator + type;
        return type;
    }

    /**
     * Cuts at the first "$": "urn:x$Foo" becomes "Foo". A name with no separator is returned
     * unchanged, and a null name throws.
     */
    public static String removeNamespaceIfNeeded(String filterName) {
        int lastNamespaceSeparator = filterName.indexOf(namespaceSeparator);
        if (lastNamespaceSeparator != -1)
            return filterName.substring(lastNamespaceSeparator + 1);

        return filterName;
    }

    /**
     * Passes both the data type and the subtype, so fields sharing a data type can still map to
     * different native type ids.
     */
    public static int mapFieldToNativeType(FieldReference reference) {
        return OracleServiceCloudDataTypes.mapToNativeType(reference.getDataType(), reference.getDataSubType());
    }

    /**
     * Normalizes a user-supplied host or URL into the SOAP login endpoint. A bare host gains the
     * https scheme and the endpoint path, an http value is upgraded first, and a value that
     * already matches loginUrlPattern is used as is.
     */
    public static URI generateLoginURL(String url) {
        // The test is case-insensitive, and inserting "s" at index 4 (right after the four scheme
        // letters) keeps the rest of the string's case untouched.
        if (url.toLowerCase().startsWith("http://"))
            url = new StringBuilder(url).insert(4, "s").toString(); //converts http: to https:

        // Skipping this block for a full endpoint value keeps the path from being appended a
        // second time.
        if (!loginUrlPattern.matcher(url).matches()) {
            // Lower-cased once before trimming; removing a trailing slash doesn't change the
            // prefix, so both tests below still hold for the trimmed url.
            String lowerUrl = url.toLowerCase();
            // Removing the trailing slash here keeps the appended path from starting with a
            // doubled slash. The slash is only stripped when the value already starts with https.
            if (lowerUrl.startsWith("https://") && lowerUrl.endsWith("/"))
                url = url.substring(0, url.length() - 1);
            if (lowerUrl.startsWith("https://"))
                url = String.format("%s/services/soap/connect/soap", url);
            else
                url = String.format("https://%s/services/soap/connect/soap", url);
        }

        // A malformed value surfaces as a URISyntaxException, which is wrapped so callers see the
        // driver's own exception type. It is thrown without a throws clause, so wrapException must
        // return an unchecked exception.
        try {
            return new URI(url);
        }
        catch (URISyntaxException uriException) {
            throw ErrorUtils.wrapException(uriException);
        }
    }

    /**
     * LoginHost wins whenever it is non-empty; servername is consulted only as a fallback.
     */
    public static URI getLoginUrl(ConnectionProperties properties) {
        String url = properties.getString("LoginHost");
        if (StringUtil.isNullOrEmpty(url))
            url = properties.getString("servername");

        // With neither property set, the error names LoginHost as the missing property, with state
        // "08001" and code 6097, even though servername was also checked.
        if (StringUtil.isNullOrEmpty(url))
            throw ErrorMessages.missingProperty("LoginHost", "08001", 6097);

        return OracleServiceCloudMetaHelper.generateLoginURL(url);
    }

    /**
     * Returns true only when the error code is 10802, the SQL state is "HY000" and the message
     * starts with one of the two fixed texts. The text tests are case-sensitive prefix checks, so
     * any other message with the same code and state returns false.
     */
    public static boolean isPoorPerformingQueryError(ServiceException soapException) {
        if (soapException.getErrorCode() == 10802 && soapException.getSqlState().equals("HY000")) {
            String message = soapException.getMessage();
            return message.startsWith("Poor performing query - ")
                    || message.startsWith("Query not allowed to run against database specified in USE statement");
        }

        return false;
    }

    /**
     * Read-only access always passes. Otherwise an empty table name, or "Report" in any letter
     * case, raises error 10804 with the table name as its argument.
     */
    public static void checkAgainstReadOnly(boolean isReadOnly, String tableName) {
        if ((StringUtil.isEmpty(tableName) || StringUtil.equalsIgnoreCase(tableName, "Report")) && !isReadOnly)
            throw ErrorUtils.createException(10804, new Object[] {tableName});
    }
}
