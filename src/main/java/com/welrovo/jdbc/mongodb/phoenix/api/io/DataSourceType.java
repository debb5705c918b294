/*
 * Maps each data source type to a numeric id and a display name. Both lookups scan every constant
 * in declaration order and return null on a miss. toString gives the display name rather than the
 * constant's name.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

/** Enumeration for the id and name of DataSource types */
public enum DataSourceType {

    /**
     * The ids have gaps (3, 38 and 40 are not used), so an id is not the ordinal. Look a type up
     * by id only through fromId.
     */
    SALESFORCE(1, "Salesforce"), SQLSERVERTEST(2, "SQLServerTest"), ADP(4, "ADP"), APRIMO(5,
            "Aprimo"), ELOQUA(6, "Eloqua"), RIGHTNOW(7, "RightNow"), SUCCESSFACTORS(8,
            "SuccessFactors"), SUGARCRM(9, "SugarCRM"), TALEO(10, "Taleo"), WORKDAY(11,
            "Workday"), DATABASEDOTCOM(12, "database.com"), FORCEDOTCOM(13, "force.com"), CONCUR(
            14, "Concur"), INTACCT(15, "Intacct"), NETSUITE(16, "NetSuite"), DYNAMODB(17,
            "DynamoDB"), BIGTABLE(18, "BigTable"), HIVE(19, "Hive"), CASSANDRA(20, "Cassandra"), MONGODB(
            21, "MongoDB"), REDIS(22, "Redis"), AMAZONRDS(23, "Amazon RDS"), SQLAZURE(24,
            "SQL Azure"), FACEBOOK(25, "facebook"), GOOGLEPLUS(26, "google+"), LINKEDIN(27,
            "LinkedIn"), TWITTER(28, "Twitter"), OPENACCESS(29, "OpenAccess"), SERVICEMAX(30,
            "ServiceMax"), VEEVACRM(31, "Veeva CRM"), DYNAMICSCRM(32, "Dynamics CRM"), FINANCIALFORCE(
            33, "FinancialForce"), HUBSPOT(34, "HubSpot"), SALESFORCEBASIC(35, "Salesforce Basic"), ROLLBASE(
            36, "Rollbase"), OPENEDGE(37, "OpenEdge"), MARKETO(39, "Marketo"), DB2(41, "DB2"), MYSQL(
            42, "MySQL"), ORACLE(43, "Oracle"), POSTGRESQL(44, "PostgreSQL"), SAPHANA(45,
            "SAP Hana"), SQLSERVER(46, "SQL Server"), REDSHIFT(47, "Redshift"), IMPALA(48,
            "Impala"), HADAPT(49, "Hadapt"), HAWQ(50, "Hawq"), GREENPLUM(51, "Greenplum"), INFORMIX(
            52, "Informix"), SYBASE(53, "Sybase");

    private int id;

    private String displayName;

    DataSourceType(int id, String displayName) {
        this.displayName = displayName;
        this.id = id;
    }

    /**
     * A linear scan over values(). It returns null, not an exception, for an id no constant has.
     */
    public static DataSourceType fromId(int id) {
        for (DataSourceType t : DataSourceType.values()) {
            if (t.id == id)
                return t;
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive through String.equals. A null argument matches nothing
     * and returns null.
     */
    public static DataSourceType fromDisplayName(String displayName) {
        for (DataSourceType t : DataSourceType.values()) {
            if (t.displayName.equals(displayName))
                return t;
        }
        return null;
    }

    /** The numeric id of this adapter type */
    public int getId() {
        return id;
    }

    /** The human-readable name of this adapter type */
    public String getName() {
        return displayName;
    }

    /**
     * Printing a constant gives its display name, for example "Amazon RDS". Enum.valueOf cannot
     * parse that back, so use fromDisplayName for the round trip.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
