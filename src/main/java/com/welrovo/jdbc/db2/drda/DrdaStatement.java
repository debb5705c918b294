package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.base.BaseParameters;
import com.welrovo.jdbc.db2.base.BaseWarnings;

import java.sql.SQLException;

/**
 * One SQL statement the driver runs for itself in a given package section (GRANT and the like):
 * executed at once (EXCSQLIMM), or prepared and executed with parameters (EXCSQLSTT).
 */
public class DrdaStatement extends DrdaRequest
{
    public static final int EXECUTE_IMMEDIATE = EXCSQLIMM, EXECUTE = EXCSQLSTT;
    /**
     * requestCode starts at EXECUTE_IMMEDIATE. Set it to EXECUTE to have setSql prepare and then
     * execute.
     */
    public final int defaultRequestCode = EXECUTE_IMMEDIATE;
    /** The command the next setSql builds. */
    public int requestCode = defaultRequestCode;

    public DrdaStatement(DB2ImplConnection connection, DrdaConnection session, DrdaWriter writer, DrdaReader reader,
            BaseParameters parameters, DrdaPackageName packageName, boolean closable)
    {
        // Without a package name there is no section. Otherwise a new section is built from the
        // name's fields.
        super(connection, session, reader, writer, packageName == null ? null
                : new DrdaPackageSection(packageName.databaseName, packageName.collectionId, packageName.packageName,
                        packageName.sectionNumber, packageName.consistencyToken), closable);
        setParameters(parameters);
    }

    /** Builds the statement's requests for the text. */
    public void setSql(String sql, int index) throws SQLException
    {
        startRequest();
        if (requestCode == EXECUTE)
        {
            // The statement is prepared without describing its result, then executed at the given
            // index.
            buildPrepare(sql, false, false, false, false);
            buildExecute(index, false, null);
        }
        else
            buildExecuteImmediate(sql, index);
        buildRequest();
    }

    /** Sends the requests built. */
    @Override
    public void send() throws SQLException
    {
        // Cleared before sending, so a request that was sent no longer counts as built.
        requestBuilt = false;
        super.send();
    }

    /** Reads their replies. */
    public void receive(BaseWarnings warnings) throws SQLException
    {
        processReply(warnings);
    }
}
