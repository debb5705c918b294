/*
 * Opens a DRDA connection in two round trips. send() writes EXCSAT and ACCSEC together, and
 * receive() reads both replies and checks that the server agreed to the requested security
 * mechanism. It then sends SECCHK and ACCRDB together and reads their replies. The server
 * attributes, agreed mechanism, product id and CCSIDs land on the shared DrdaConnection session,
 * so send() must come before receive(), and setSecurity() must come before both.
 */
package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * Makes the connection: exchanges server attributes (EXCSAT), agrees a security mechanism
 * (ACCSEC), has the user checked (SECCHK) and opens the database (ACCRDB).
 */
public class DrdaSecureSession extends DrdaConversation
{
    // DDM code points of the connect flow
    static final int EXCSAT = 0x1041, EXTNAM = 0x115E, SRVNAM = 0x116D, SRVRLSLV = 0x115A,
            SRVCLSNM = 0x1147, MGRLVLLS = 0x1404, EXCSATRD = 0x1443;
    static final int AGENT = 0x1403, SQLAM = 0x2407, RDB = 0x240F, SECMGR = 0x1440, CMNTCPIP = 0x1474,
            XAMGR = 0x1C01;
    static final int ACCSEC = 0x106D, SECMEC = 0x11A2, RDBNAM = 0x2110, ACCSECRD = 0x14AC;
    static final int SECCHK = 0x106E, USRID = 0x11A0, PASSWORD = 0x11A1, SECCHKRM = 0x1219,
            SECCHKCD = 0x11A4;
    static final int ACCRDB = 0x2001, RDBACCCL = 0x210F, PRDID = 0x112E, TYPDEFNAM = 0x002F,
            TYPDEFOVR = 0x0035, CRRTKN = 0x2135, CCSIDSBC = 0x119C, CCSIDDBC = 0x119D, CCSIDMBC = 0x119E, ACCRDBRM = 0x2201;

    /** DRDA security mechanisms. */
    public static final int USRIDPWD = 3, USRIDONL = 4, EUSRIDPWD = 9, KERSEC = 11, PLGIN = 15;

    /** The product id this client gives in ACCRDB. */
    public static final String PRODUCT_ID = "DNC10160";
    /**
     * Width to which the database name is padded in ACCSEC, SECCHK and ACCRDB alike.
     */
    private static final int RDBNAM_LENGTH = 18;

    public boolean sppRequested;
    public boolean encryptionUnavailable;
    /**
     * Starts as user id with password; setSecurity may change it, and it is sent in ACCSEC and
     * SECCHK and must match the mechanism the server echoes back.
     */
    public int securityMechanism = USRIDPWD;
    public String encryptionMethod;

    public DrdaSecureSession(BaseImplConnection implConnection, DrdaConnection session,
            DrdaCommandBuffer commandBuffer, DrdaChannel channel)
    {
        super(implConnection, session, commandBuffer, channel);
    }

    /** The mechanism by its property name (securityMechanism / authenticationMethod). */
    public void setSecurity(String mechanism, String encryptionMethod)
    {
        this.encryptionMethod = encryptionMethod;
        // Names are matched without regard to case, and any unrecognised name falls through to
        // EUSRIDPWD; for example "Encrypted" gives 9, while null gives 3.
        if (mechanism == null || mechanism.equalsIgnoreCase("ClearText"))
            securityMechanism = USRIDPWD;
        else if (mechanism.equalsIgnoreCase("None") || mechanism.equalsIgnoreCase("Client"))
            securityMechanism = USRIDONL;
        else if (mechanism.equalsIgnoreCase("Kerberos"))
            securityMechanism = KERSEC;
        else if (mechanism.equalsIgnoreCase("PluginSecurity"))
            securityMechanism = PLGIN;
        else
            securityMechanism = EUSRIDPWD;
    }

    /** Sends EXCSAT and ACCSEC. */
    public void send() throws SQLException
    {
        // Only mechanisms 3 and 4 go on; Kerberos, plugin or encrypted choices made by setSecurity
        // fail here with SQLState 08004 before anything is written.
        if (securityMechanism != USRIDPWD && securityMechanism != USRIDONL)
            throw new SQLException("Security mechanism " + securityMechanism + " is not available", "08004");
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(EXCSAT);
        commandBuffer.writeString(EXTNAM, "DB2JDBC");
        commandBuffer.writeString(SRVNAM, localHostName());
        commandBuffer.writeString(SRVRLSLV, PRODUCT_ID);
        commandBuffer.startObject(MGRLVLLS);
        // Manager code point and level pairs, written one value after another;
        // readServerAttributes reads the server's MGRLVLLS in the same 4-byte layout.
        int[] levels = { AGENT, 7, SQLAM, 7, RDB, 7, SECMGR, 7, CMNTCPIP, 5, XAMGR, 7 };
        for (int level : levels)
            commandBuffer.writeRawShort(level);
        commandBuffer.endObject();
        commandBuffer.writeString(SRVCLSNM, "QDB2/JVM");
        commandBuffer.endObject();
        // A second request DSS in the same buffer, so one flush sends EXCSAT and ACCSEC together.
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(ACCSEC);
        commandBuffer.writeCodePoint(SECMEC, securityMechanism);
        commandBuffer.writePaddedString(RDBNAM, databaseName(), RDBNAM_LENGTH);
        commandBuffer.endObject();
        flush();
    }

    /** Reads the EXCSAT and ACCSEC replies, then checks the user and opens the database. */
    public void receive(BaseWarnings warnings) throws SQLException
    {
        for (DrdaReader.Ddm reply : readReply())
        {
            if (reply.codePoint == EXCSATRD)
                readServerAttributes(reply);
            else if (reply.codePoint == ACCSECRD)
            {
                DrdaReader.Ddm secchkcd = reply.find(SECCHKCD);
                DrdaReader.Ddm secmec = reply.find(SECMEC);
                // Refused when the server reports a nonzero SECCHKCD, omits SECMEC, or names a
                // different mechanism; for example, asking for 3 and getting 9 back fails.
                if (secchkcd != null && secchkcd.byteAt(0) != 0 || secmec == null
                        || secmec.asShort() != securityMechanism)
                {
                    encryptionUnavailable = securityMechanism == EUSRIDPWD;
                    throw new SQLException("The server does not take security mechanism " + securityMechanism, "08004");
                }
                // The session records the mechanism only after the server has echoed it unchanged.
                session.securityMechanism = securityMechanism;
            }
            else if (severity(reply) >= SVRCOD_ERROR)
                throw replyError(reply, "08004");
        }
        // SECCHK and ACCRDB are sent only if the EXCSAT/ACCSEC replies raised nothing above.
        sendAccessDatabase();
        for (DrdaReader.Ddm reply : readReply())
        {
            if (reply.codePoint == SECCHKRM)
            {
                DrdaReader.Ddm secchkcd = reply.find(SECCHKCD);
                // A SECCHKRM at error severity or with a nonzero check code rejects the login with
                // SQLState 28000; the message shows -1 when no SECCHKCD came.
                if (severity(reply) >= SVRCOD_ERROR || secchkcd != null && secchkcd.byteAt(0) != 0)
                    throw new SQLException("The server refused the user (SECCHKCD "
                            + (secchkcd == null ? -1 : secchkcd.byteAt(0)) + ")", "28000");
            }
            else if (reply.codePoint == ACCRDBRM)
            {
                DrdaReader.Ddm prdid = reply.find(PRDID);
                DrdaReader.Ddm typdefnam = reply.find(TYPDEFNAM);
                session.productId = prdid == null ? null : prdid.asString();
                session.typeDefinitionName = typdefnam == null ? null : typdefnam.asString();
                DrdaReader.Ddm typdefovr = reply.find(TYPDEFOVR), ccsid;
                // Each CCSID is taken only when the override carries it, so an absent one leaves
                // the session's value unchanged.
                if (typdefovr != null && (ccsid = typdefovr.find(CCSIDSBC)) != null)
                    session.ccsidSbc = ccsid.asShort();
                if (typdefovr != null && (ccsid = typdefovr.find(CCSIDMBC)) != null)
                    session.ccsidMbc = ccsid.asShort();
                // A warning-level ACCRDBRM becomes an SQLWarning 01000 only when a warnings list
                // was given; otherwise it is dropped.
                if (severity(reply) >= SVRCOD_WARNING && warnings != null)
                    warnings.add(new SQLWarning("DRDA reply message ACCRDBRM, severity " + severity(reply), "01000"));
            }
            else if (reply.codePoint == SQLCARD)
            {
                SQLException error = checkSqlcard(reply, warnings);
                if (error != null)
                    throw error;
            }
            else if (severity(reply) >= SVRCOD_ERROR)
                throw replyError(reply, "08004");
        }
        // Only an ACCRDBRM sets productId above, so no product id here means the database was
        // never opened.
        if (session.productId == null)
            throw new SQLException("The server did not open database " + databaseName(), "08004");
    }

    private void readServerAttributes(DrdaReader.Ddm excsatrd)
    {
        DrdaReader.Ddm p;
        if ((p = excsatrd.find(SRVCLSNM)) != null)
            session.serverClassName = p.asString();
        if ((p = excsatrd.find(SRVRLSLV)) != null)
            session.serverReleaseName = p.asString();
        if ((p = excsatrd.find(EXTNAM)) != null)
            session.serverExternalName = p.asString();
        if ((p = excsatrd.find(MGRLVLLS)) != null)
        {
            byte[] pairs = p.bytes();
            // Stops before a trailing partial pair; bytes 24 07 00 07 give manager 0x2407 (SQLAM)
            // at level 7.
            for (int i = 0; i + 3 < pairs.length; i += 4)
            {
                int manager = (pairs[i] & 0xFF) << 8 | (pairs[i + 1] & 0xFF);
                int level = (pairs[i + 2] & 0xFF) << 8 | (pairs[i + 3] & 0xFF);
                if (manager == SQLAM)
                    session.managerLevel = level;
                else if (manager == XAMGR)
                    session.supportsXA = level >= 7;
            }
        }
    }

    /** SECCHK (in the same chain) and ACCRDB. */
    private void sendAccessDatabase() throws SQLException
    {
        BaseConnectionProperties props = implConnection.connectProperties;
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(SECCHK);
        commandBuffer.writeCodePoint(SECMEC, securityMechanism);
        commandBuffer.writePaddedString(RDBNAM, databaseName(), RDBNAM_LENGTH);
        // With no user property, or an empty one, the JVM's user.name is sent as USRID.
        char[] user = props == null ? null : props.getUserChars();
        commandBuffer.writeString(USRID, user == null || user.length == 0 ? System.getProperty("user.name") : new String(user));
        // The password goes only with mechanism 3; a missing password is sent as an empty string.
        if (securityMechanism == USRIDPWD)
        {
            char[] password = props == null ? null : props.getPasswordChars();
            commandBuffer.writeString(PASSWORD, password == null ? "" : new String(password));
        }
        commandBuffer.endObject();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(ACCRDB);
        commandBuffer.writePaddedString(RDBNAM, databaseName(), RDBNAM_LENGTH);
        commandBuffer.writeCodePoint(RDBACCCL, SQLAM);
        commandBuffer.writeString(PRDID, PRODUCT_ID);
        commandBuffer.writeString(TYPDEFNAM, "QTDSQLASC");
        commandBuffer.writeBytes(CRRTKN, correlationToken());
        commandBuffer.startObject(TYPDEFOVR);
        // These three CCSIDs are the values CharacterConverter.forCodePage maps to UTF-8, UTF-16BE
        // and UTF-8.
        commandBuffer.writeShort(CCSIDSBC, 1208);
        commandBuffer.writeShort(CCSIDDBC, 1200);
        commandBuffer.writeShort(CCSIDMBC, 1208);
        commandBuffer.endObject();
        commandBuffer.endObject();
        flush();
    }

    /**
     * The unit of work's correlation token: the client's TCP/IP address in hex, a dot, its port,
     * then six bytes of the time, which make it unique for the address.
     */
    private byte[] correlationToken()
    {
        java.net.Socket socket = session.getSocket();
        byte[] address = socket.getLocalAddress().getAddress();
        StringBuilder text = new StringBuilder();
        // Takes the last four address bytes, which is the whole address for IPv4 and the tail for
        // IPv6.
        for (int i = address.length - 4; i < address.length; i++)
            text.append(String.format("%02X", address[i] & 0xFF));
        text.append('.').append(String.format("%04X", socket.getLocalPort()));
        // The text is encoded by the command buffer's encoder before the time bytes are added.
        byte[] prefix = commandBuffer.encode(text.toString());
        byte[] token = java.util.Arrays.copyOf(prefix, prefix.length + 6);
        long now = System.currentTimeMillis();
        // Writes the six low-order bytes of the millisecond clock, most significant first: i = 0
        // takes bits 40 to 47 and i = 5 takes bits 0 to 7.
        for (int i = 0; i < 6; i++)
            token[prefix.length + i] = (byte) (now >> (8 * (5 - i)));
        return token;
    }

    private String databaseName()
    {
        return session.getDatabaseName();
    }

    private static String localHostName()
    {
        try
        {
            return java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (java.net.UnknownHostException e)
        {
            // If the host name cannot be resolved, EXCSAT still goes out with this fixed name.
            return "localhost";
        }
    }
}
