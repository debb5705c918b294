package com.welrovo.jdbc.db2.drda;

/**
 * The package section a statement runs in. A section number of 0 means none is held: the request
 * takes one from the connection when it first needs it, and the statement gives it back.
 */
public class DrdaPackageSection extends DrdaPackageName
{
    public DrdaPackageSection(String databaseName, String collectionId, String packageName, int sectionNumber,
            byte[] consistencyToken)
    {
        // A section number of 0 is replaced by DrdaRequest.section() with one the connection
        // allocates.
        super(databaseName, collectionId, packageName, sectionNumber, consistencyToken);
    }
}
