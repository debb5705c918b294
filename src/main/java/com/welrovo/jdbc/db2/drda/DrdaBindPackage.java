/*
 * Writes the DRDA commands that bind a package on the server, in the order beginPackage (BGNBND),
 * addStatement once for each section (BNDSQLSTT with the statement text and host-variable
 * descriptions), then setSectionCount (ENDBND). Each of these first releases the inherited command
 * buffer, so what one call built must be sent before the next call. receive reads the reply
 * through the inherited processReply. The package name object is shared by all three commands, and
 * setPackageName and setIsolation change what later commands send.
 */
package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.base.BaseColumn;
import com.welrovo.jdbc.db2.base.BaseParameter;
import com.welrovo.jdbc.db2.base.BaseParameters;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Binds a package on the server: BGNBND opens the bind with the package's name, isolation, owner
 * and default collection; BNDSQLSTT binds one statement into a section (with the description of
 * its host variables, SQLSTTVRB); ENDBND ends the bind with the number of sections.
 */
public class DrdaBindPackage extends DrdaResultSet
{
    static final int BGNBND = 0x2002, BNDSQLSTT = 0x2004, ENDBND = 0x2009;
    static final int PKGNAMCT = 0x2112, VRSNAM = 0x1144, PKGISOLVL = 0x2124, PKGOWNID = 0x2131,
            DFTRDBCOL = 0x2128, QRYBLKCTL = 0x2132, LMTBLKPRC = 0x2417, SQLSTTNBR = 0x2117, MAXSCTNBR = 0x2123,
            SQLSTT = 0x2414, SQLSTTVRB = 0x2419, PKGRPLOPT = 0x211C, PKGRPLALW = 0x241F;
    static final int ISOLVLCHG = 0x2441, ISOLVLCS = 0x2442, ISOLVLALL = 0x2443, ISOLVLRR = 0x2444,
            ISOLVLNC = 0x2445;

    private final DrdaPackageName name;
    private final String defaultQualifier;
    private final String owner;
    private final String version;
    private boolean inputsOnly;
    /**
     * Cursor stability until setIsolation picks another level.
     */
    private int isolation = ISOLVLCS;

    public DrdaBindPackage(DB2ImplConnection connection, DrdaConnection session, DrdaWriter writer, DrdaReader reader,
            String databaseName, String collectionId, String packageName, String defaultQualifier, String owner,
            String version, boolean inputsOnly)
    {
        super(connection, session, reader, writer);
        // Section 0 and no consistency token; addStatement builds its own name carrying each
        // statement's section.
        this.name = new DrdaPackageName(databaseName, collectionId, packageName, 0, null);
        this.defaultQualifier = defaultQualifier;
        this.owner = owner;
        this.version = version;
        this.inputsOnly = inputsOnly;
    }

    public void setPackageName(String packageName)
    {
        name.setPackageName(packageName);
    }

    /** The isolation from the package's usage letter: C cursor stability, S repeatable read, R read stability, U uncommitted, N no commit. */
    public void setIsolation(String letter)
    {
        // A null letter makes the string switch throw NullPointerException. Any letter not listed,
        // C included, gives cursor stability.
        switch (letter)
        {
            case "S":
                isolation = ISOLVLRR;
                break;
            case "R":
                isolation = ISOLVLALL;
                break;
            case "U":
                isolation = ISOLVLCHG;
                break;
            case "N":
                isolation = ISOLVLNC;
                break;
            default:
                isolation = ISOLVLCS;
                break;
        }
    }

    /** Host variables of the statements bound are input only. */
    public void setInputsOnly(boolean inputsOnly)
    {
        this.inputsOnly = inputsOnly;
    }

    /** Drops what was built and not sent. */
    public void reset()
    {
        commandBuffer.release();
    }

    /** BGNBND. */
    public void beginPackage()
    {
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(BGNBND);
        writePackageName();
        // Version, owner and default collection are each left out when null or empty, rather than
        // sent as blanks.
        if (version != null && !version.isEmpty())
            commandBuffer.writeString(VRSNAM, version);
        // Replacing an existing package is allowed, and the isolation is whatever setIsolation
        // last set (cursor stability if never called).
        commandBuffer.writeCodePoint(PKGRPLOPT, PKGRPLALW);
        commandBuffer.writeCodePoint(PKGISOLVL, isolation);
        commandBuffer.writeCodePoint(QRYBLKCTL, LMTBLKPRC);
        if (owner != null && !owner.isEmpty())
            commandBuffer.writeString(PKGOWNID, owner);
        if (defaultQualifier != null && !defaultQualifier.isEmpty())
            commandBuffer.writeString(DFTRDBCOL, defaultQualifier);
        commandBuffer.endObject();
    }

    /** BNDSQLSTT: the statement into the section, with its host variables (whose values may be LOBs). */
    public void addStatement(String sql, int section, BaseParameters hostVariables) throws SQLException, LobAccessException
    {
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(BNDSQLSTT);
        // The name carries this statement's section number, and the same number goes into
        // SQLSTTNBR.
        new DrdaPackageName(name.databaseName, name.collectionId, name.packageName, section, name.consistencyToken)
                .write(commandBuffer);
        commandBuffer.writeInt(SQLSTTNBR, section);
        commandBuffer.endObject();
        // The statement text follows in its own chained object DSS, after the command DSS.
        commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
        byte[] text = sql.getBytes(charset(false));
        commandBuffer.startObject(SQLSTT);
        // The layout is a zero byte, then the text's byte length as four big-endian bytes, then
        // the text, then one 0xFF byte. A 10-byte statement starts 00 00 00 00 0A.
        commandBuffer.writeRaw(new byte[] { 0, (byte) (text.length >>> 24), (byte) (text.length >>> 16),
                (byte) (text.length >>> 8), (byte) text.length }, 0, 5);
        commandBuffer.writeRaw(text, 0, text.length);
        commandBuffer.writeRaw(new byte[] { (byte) 0xFF }, 0, 1);
        commandBuffer.endObject();
        // SQLSTTVRB is sent only when there is at least one host variable. Variables are read by
        // index from 1 to getCount, in the input slot.
        if (hostVariables != null && hostVariables.getCount() > 0)
        {
            commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
            commandBuffer.startObject(SQLSTTVRB);
            Charset single = charset(true);
            for (int i = 1; i <= hostVariables.getCount(); i++)
            {
                BaseParameter variable = hostVariables.getParameter(i, BaseParameters.SLOT_IN);
                // Only a BaseColumn gives a length; any other variable, or a missing one, is
                // described with length 0.
                int length = variable instanceof BaseColumn ? ((BaseColumn) variable).length : 0;
                // Types.OTHER is described as VARCHAR. Every other type, and a null slot, is
                // described as CHAR. The low bit added below marks it nullable, so CHAR goes out
                // as 453.
                int sqlType = variable != null && variable.sqlType == Types.OTHER ? DrdaColumnDescriptor.SQL_VARCHAR
                        : DrdaColumnDescriptor.SQL_CHAR;
                commandBuffer.writeRawShort(0);                        // SQLPRECISION
                commandBuffer.writeRawShort(0);                        // SQLSCALE
                commandBuffer.writeRawShort(0);                        // SQLLENGTH (8 bytes)
                commandBuffer.writeRawShort(0);
                commandBuffer.writeRawShort(0);
                commandBuffer.writeRawShort(length);
                commandBuffer.writeRawShort(sqlType | 1);              // SQLTYPE, nullable
                commandBuffer.writeRawShort(1208);                     // SQLCCSID
                commandBuffer.writeRawShort(0);                        // SQLNAME_m
                // The name field carries the text of the variable's value in the charset(true)
                // encoding, preceded by its byte length. It is empty when the slot or its value is
                // null.
                byte[] variableName = (variable == null || variable.getValue() == null ? "" : variable.getValue().toString())
                        .getBytes(single);
                commandBuffer.writeRawShort(variableName.length);      // SQLNAME_s
                commandBuffer.writeRaw(variableName, 0, variableName.length);
            }
            commandBuffer.endObject();
        }
    }

    /** ENDBND, with the number of sections the package has. */
    public void setSectionCount(int sections)
    {
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(ENDBND);
        writePackageName();
        // MAXSCTNBR is written as a two-byte value.
        commandBuffer.writeShort(MAXSCTNBR, sections);
        commandBuffer.endObject();
    }

    /** PKGNAMCT: database, collection and package (18 bytes each) and the consistency token. */
    private void writePackageName()
    {
        commandBuffer.startObject(PKGNAMCT);
        for (String part : new String[] { name.databaseName, name.collectionId, name.packageName })
        {
            // Each part is trimmed, encoded, and cut or padded to exactly 18 bytes with the
            // encoded blank. PKG1 becomes 4 bytes and 14 blanks; a null part is all blanks.
            byte[] padded = java.util.Arrays.copyOf(commandBuffer.encode(part == null ? "" : part.trim()), 18);
            byte blank = commandBuffer.encode(" ")[0];
            for (int i = part == null ? 0 : commandBuffer.encode(part.trim()).length; i < 18; i++)
                padded[i] = blank;
            commandBuffer.writeRaw(padded, 0, 18);
        }
        // The consistency token written here is a fixed eight-character literal, not the token of
        // the name object.
        byte[] token = commandBuffer.encode("SYSLVL01");
        commandBuffer.writeRaw(token, 0, 8);
        commandBuffer.endObject();
    }

    /** Reads the reply of what was sent. */
    public void receive(BaseWarnings warnings) throws SQLException
    {
        processReply(warnings);
    }
}
