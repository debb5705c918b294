package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.DB2PackageManager;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.drda.datatypes.DataType;
import com.welrovo.jdbc.db2.util.CharacterConverter;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobBuffer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * One TCP/IP conversation with a DRDA server: the socket, the command buffer requests are built
 * in, the reader replies are read with, the host encoding agreed on, and what the server told of
 * itself while the connection was made (EXCSATRD, ACCRDBRM).
 */
public class DrdaConnection
{
    /** The DRDA port a DB2 server listens on when none is given. */
    public static final int DEFAULT_PORT = 50000;

    /** The package dynamic SQL runs in when a request names none. */
    public static final String DEFAULT_PACKAGE = DB2PackageManager.packageCA;
    /**
     * Server classes, from the product id the server gives in ACCRDBRM: z/OS, iSeries, and 0 for
     * any other server, which the driver takes for DB2 for Linux, Unix and Windows.
     */
    public static final int SERVER_ZOS = 3, SERVER_ISERIES = 8, SERVER_LUW = 0;

    public final BaseImplConnection implConnection;
    /** The connection as the DB2 driver's classes use it (null when another class made it). */
    public final DB2ImplConnection implConn;
    public final BaseExceptions exceptions;
    public final String serverName;
    public final int portNumber;
    public Socket socket;

    public int ccsid;
    public String hostEncoding;

    /** From the EXCSATRD reply. */
    public String serverClassName;
    public String serverReleaseName;
    public String serverExternalName;
    public int managerLevel;
    /** The server's XA manager is at level 7 or later: XA transactions can be run. */
    public boolean supportsXA;
    /** From the ACCRDBRM reply. */
    public String productId;
    public String typeDefinitionName;
    /** The ccsids of the single- and mixed-byte SQL data the server sends (TYPDEFOVR). */
    public int ccsidSbc = 1208;
    public int ccsidMbc = 1208;
    public boolean sppSupported;
    /** The security mechanism the server took. */
    public int securityMechanism;

    /**
     * The server's class (SERVER_ZOS, SERVER_ISERIES or SERVER_LUW) and version, from runConnectionChecks. serverType, ddmLevel, serverLevel and
     * serverFamily name the class too; serverVersion and serverReleaseLevel the major version.
     */
    public int serverClass;
    public int serverType;
    public int ddmLevel;
    public int serverLevel;
    public int serverFamily;
    public int serverMajorVersion;
    public int serverMinorVersion;
    public int serverVersion;
    public int serverRelease;
    public int serverReleaseLevel;
    /** Of iSeries servers: VvRr as version and release, Mm as modification. */
    public int versionRelease;
    public int versionMod;
    /** The kind of data source behind the server (federated sources and the like); 0 none. */
    public int dataSourceType;
    public int serverMode;
    /** The SQLAM level agreed (7 and up: extended SQLCA and SQLDA, 2 MB statements). */
    public int protocolLevel = 7;

    /** What the server can do, set by runConnectionChecks from its class and version. */
    public boolean supportsDescribe = true;
    public boolean dynamicProcedureCalls = true;
    public boolean supportsCatalog;
    public boolean reprepareOnReconnect;
    public boolean supportsGeneratedKeys;
    public boolean supportsChainedCommit;
    public boolean supportsParameterArrays;
    public boolean releaseIdentityStatements;
    public boolean readOnlyColumns;
    public boolean legacyReadOnly;
    public boolean keepHeldSections;
    public boolean queryOptionsEnabled;
    public boolean skipCallPackages = true;
    public boolean needsPackageMode;
    public boolean usesSchemaProcedure;
    public boolean swapCatalogSchema;
    public boolean isExtended;
    public boolean graphicEnabled;
    public boolean dbcsEnabled;
    /** Integers and floats in replies are big-endian (every type definition but QTDSQLX86). */
    public boolean isBigEndian = true;
    public String timeFormat;
    public String accountingPrefix = "";
    /** CALL statements for {call} escapes. */
    public boolean useCallSyntax = true;
    /** Catalog information from the server's catalog procedures (SYSIBM.SQLTABLES ...). */
    public boolean useCatalogProcedures;
    public boolean disableTablesProcedure;
    public boolean disableColumnsProcedure;
    public boolean disableKeysProcedure;
    public boolean indexInfoFromProcedure;
    public boolean columnsFromProcedure;
    /** The product's release as it names it (the product id), and its modification level. */
    public String productRelease;
    public String productLevel;
    public String modificationLevel;
    public final PackageInfo packageInfo = new PackageInfo();

    /** What the packages of the connection allow. */
    public class PackageInfo
    {
        /** The statements that can be prepared at a time: the dynamic sections of the package. */
        public int getMaxStatements()
        {
            // No package manager, or one with 0 sections, counts as DEFAULT_DYNAMIC_SECTIONS,
            // which is 200.
            int sections = packageManager == null ? 0 : packageManager.getDynamicSections();
            return sections > 0 ? sections : Integer.parseInt(DrdaConstants.DEFAULT_DYNAMIC_SECTIONS);
        }
    }

    public DB2PackageManager packageManager;
    public CharacterConverter defaultConverter;
    public final DrdaTypes typeNames = new DrdaTypes();
    public final DrdaObjectPool pool = new DrdaObjectPool(this);
    public final DrdaObjectPool objectFactory = pool;
    /** The reader of the replies (the one of the conversation). */
    public DrdaReader replyReader;
    /** Sections handed out while no package manager has set up its sections. */
    private int lastSection;

    private final DrdaCommandBuffer commandBuffer;
    private final DrdaReader reader;

    public DrdaConnection(BaseImplConnection implConnection, String serverName, String portNumber,
            BaseExceptions exceptions) throws SQLException
    {
        this.implConnection = implConnection;
        this.implConn = implConnection instanceof DB2ImplConnection ? (DB2ImplConnection) implConnection : null;
        this.exceptions = exceptions;
        // A null or empty server name connects to localhost.
        this.serverName = serverName == null || serverName.isEmpty() ? "localhost" : serverName;
        // A null or empty port takes 50000. Other text is trimmed and parsed, so a port that is
        // not a number throws NumberFormatException here, before any socket is made.
        this.portNumber = portNumber == null || portNumber.isEmpty() ? DEFAULT_PORT : Integer.parseInt(portNumber.trim());
        // The host encoding has to be set before the reader and command buffer are made, since
        // both take it. It stays ccsid 500 until the server's own ccsid is set.
        setEncodingOf(500);
        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(this.serverName, this.portNumber));
            // Each flushed request goes out at once rather than waiting to be merged with later
            // writes.
            socket.setTcpNoDelay(true);
            reader = new DrdaReader(new BufferedInputStream(socket.getInputStream()), hostEncoding);
            replyReader = reader;
        }
        catch (IOException e)
        {
            // A failed connect closes the socket before the error is thrown. The command buffer is
            // then never made, because the constructor does not complete.
            close();
            throw exceptions.wrap(e);
        }
        // This is reached only once the socket is connected and the reader is made.
        commandBuffer = new DrdaCommandBuffer(hostEncoding);
    }

    /** The coded character set of the DDM strings (500 and 37 are EBCDIC, 1208 is UTF-8). */
    public void setCcsid(int ccsid)
    {
        // The encoding name must be worked out first, so that the buffer and reader below both get
        // the new one.
        setEncodingOf(ccsid);
        commandBuffer.setEncoding(hostEncoding);
        reader.setEncoding(hostEncoding);
    }

    /** The EBCDIC ccsid the server reports, as text. */
    public void setEbcdicCcsid(String ccsid)
    {
        // The text is trimmed. Text that is not a number throws NumberFormatException.
        setCcsid(Integer.parseInt(ccsid.trim()));
    }

    private void setEncodingOf(int ccsid)
    {
        this.ccsid = ccsid;
        hostEncoding = encodingOf(ccsid);
    }

    /** The Java charset name of a ccsid; an unknown one keeps the IBM code page name Cp<ccsid>. */
    public static String encodingOf(int ccsid)
    {
        if (ccsid == 1208)
            return "UTF-8";
        if (ccsid == 1200 || ccsid == 13488)
            return "UTF-16BE";
        // Ccsids under 100 are zero-padded to three digits, so 37 gives Cp037 and 1047 gives
        // Cp1047. A name the JVM does not support falls back to Cp500.
        String name = ccsid < 100 ? String.format("Cp%03d", ccsid) : "Cp" + ccsid;
        return Charset.isSupported(name) ? name : "Cp500";
    }

    /** DB2 for Linux, Unix and Windows, or a server of no class the driver knows (taken for one). */
    private boolean isLuw()
    {
        return serverClass == SERVER_LUW;
    }

    /**
     * After the connection is made: the server's class and version from its product id (pppvvrrm:
     * DSN z/OS, QSQ iSeries, any other LUW, as SQL is), what follows from them, and the package
     * manager.
     */
    public void runConnectionChecks()
    {
        String product = productId == null ? "" : productId;
        // A product id shorter than three characters is taken whole. An empty or null one never
        // matches QSQ or DSN, so the server counts as LUW.
        String prefix = product.length() >= 3 ? product.substring(0, 3) : product;
        serverClass = prefix.equals("QSQ") ? SERVER_ISERIES : prefix.equals("DSN") ? SERVER_ZOS : SERVER_LUW;
        // With product id DSN09015 the digits give major 9, minor 1 and versionMod 5. A part that
        // is too short or not numeric gives 0.
        serverMajorVersion = digits(product, 3, 5);
        serverMinorVersion = digits(product, 5, 7);
        // Only on iSeries is the version a single digit: QSQ07010 gives versionRelease 7.
        versionRelease = serverClass == SERVER_ISERIES ? digits(product, 4, 5) : serverMajorVersion;
        versionMod = digits(product, 7, 8);
        // All of these fields hold the same class code.
        serverType = ddmLevel = serverLevel = serverFamily = serverClass;
        serverVersion = serverReleaseLevel = serverMajorVersion;
        serverRelease = serverMinorVersion;
        // A manager level of 0 means none was reported, so level 7 is assumed. The reader is given
        // the same level on the next line.
        protocolLevel = managerLevel == 0 ? 7 : managerLevel;
        reader.protocolLevel = protocolLevel;
        // A null type definition name counts as big-endian.
        isBigEndian = !"QTDSQLX86".equals(typeDefinitionName);
        isExtended = protocolLevel >= 7;
        // the driver's classes take a server of no class they know for DB2 for Linux, Unix and
        // Windows ("anything else DB2 LUW"), and so does this
        boolean luw = isLuw();
        supportsCatalog = true;
        supportsGeneratedKeys = true;
        supportsChainedCommit = true;
        supportsParameterArrays = serverClass == SERVER_ZOS && serverMajorVersion >= 8;
        dynamicProcedureCalls = true;
        skipCallPackages = luw;
        graphicEnabled = dbcsEnabled = true;
        // && binds tighter than ||, so this is LUW, or else z/OS from version 8.
        useCatalogProcedures = luw || serverClass == SERVER_ZOS && serverMajorVersion >= 8;
        productRelease = productLevel = productId;
        modificationLevel = product.length() >= 8 ? product.substring(7, 8) : null;
        // A package manager is made only for a DB2ImplConnection. Without one, getMaxStatements
        // and allocateSection use DEFAULT_DYNAMIC_SECTIONS.
        if (implConn != null)
            packageManager = new DB2PackageManager(this, implConn);
    }

    private static int digits(String text, int from, int to)
    {
        try
        {
            // Text shorter than the end index gives 0 rather than throwing.
            return text.length() >= to ? Integer.parseInt(text.substring(from, to)) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** The statements the connection runs once it is open: none are kept at this level. */
    public void runInitCommands()
    {
    }

    public boolean supportsWlmClientInfo()
    {
        return isLuw() && serverMajorVersion >= 9 || serverClass == SERVER_ZOS && serverMajorVersion >= 9;
    }

    public boolean supportsReleaseSavepoint()
    {
        return serverClass != SERVER_ISERIES;
    }

    public boolean supportsOptimizationProfile()
    {
        return isLuw() && serverMajorVersion >= 9;
    }

    public boolean supportsCurrentSchema()
    {
        return serverClass != SERVER_ZOS || serverMajorVersion >= 8;
    }

    public boolean supportsQueryOptimization()
    {
        return isLuw();
    }

    /** z/OS servers name the current schema CURRENT SQLID. */
    public boolean usesSqlId()
    {
        return serverClass == SERVER_ZOS;
    }

    public boolean usesSpacedTypeNames()
    {
        return serverClass == SERVER_ISERIES;
    }

    public boolean usesCharMode()
    {
        return serverClass == SERVER_ISERIES;
    }

    public boolean supportsRoutines()
    {
        return isLuw() || serverClass == SERVER_ZOS && serverMajorVersion >= 8;
    }

    public boolean supportsRoles()
    {
        return isLuw() && serverMajorVersion >= 9 || serverClass == SERVER_ZOS && serverMajorVersion >= 9;
    }

    public boolean supportsRoleAuth()
    {
        return isLuw() && serverMajorVersion >= 9;
    }

    /** The PI function (LUW from 9). */
    public boolean isPiAvailable()
    {
        return isLuw() && serverMajorVersion >= 9;
    }

    public boolean hasPiFunction()
    {
        return isPiAvailable();
    }

    /** Names of up to 128 bytes (z/OS from 8, LUW, iSeries). */
    public boolean supportsLongIdentifiers()
    {
        return serverClass != SERVER_ZOS || serverMajorVersion >= 8;
    }

    public void setColumnsFromProcedure(boolean fromProcedure)
    {
        columnsFromProcedure = fromProcedure;
    }

    /** No SYSIBM.SQLSPECIALCOLUMNS procedure (iSeries). */
    public boolean lacksSpecialColumnsProcedure()
    {
        return serverClass == SERVER_ISERIES;
    }

    public boolean supportsPrivileges()
    {
        return true;
    }

    /** A call may return several result sets (SQLAM 7 and up). */
    public boolean hasMultipleResultSets()
    {
        return protocolLevel >= 7;
    }

    /** The server describes with the extended SQLDA (SQLDXGRP: base table and column names). */
    public boolean hasExtendedDescribe()
    {
        return protocolLevel >= 7;
    }

    /** The data type of the driver's type code. */
    public DataType getDataType(int typeCode)
    {
        return typeNames.get(typeCode);
    }

    /** The reader a statement reads its replies with: the conversation's. */
    public DrdaReader acquireReader()
    {
        return reader;
    }

    public void releaseReader(DrdaReader released)
    {
        // The conversation's own reader is never released here, only other readers.
        if (released != reader)
            released.release();
    }

    /** A reader over a reply kept in a buffer, to read a result set again. */
    public DrdaSource createSource(boolean bigEndian, LobBuffer buffer, int length)
    {
        // The source decodes strings with the host encoding as it stands at this call.
        return new DrdaSource(buffer.getInputStream(), hostEncoding, bigEndian, length);
    }

    /** A section to run a statement in: from the package manager once it set up its sections. */
    public int allocateSection(boolean holdable) throws SQLException
    {
        if (packageManager != null && packageManager.getDynamicSections() > 0)
            return packageManager.popSectionNumber(false, holdable);
        int sections = Integer.parseInt(DrdaConstants.DEFAULT_DYNAMIC_SECTIONS);
        // Sections cycle through 1 to 200: after 200 comes 1 again. The holdable flag has an
        // effect only through the package manager.
        lastSection = lastSection % sections + 1;
        return lastSection;
    }

    /** Sends the requests built in the command buffer. */
    public void flushRequests() throws SQLException
    {
        // When nothing is built, nothing is written and the socket is not touched.
        if (commandBuffer.size() == 0)
            return;
        try
        {
            commandBuffer.flush(socket.getOutputStream());
        }
        catch (IOException e)
        {
            // A write failure ends the conversation, so isClosed reports true afterwards.
            close();
            throw exceptions.wrap(e);
        }
    }

    /** Reads the replies of the requests sent, to the end of their chain. */
    public void readReplies() throws SQLException
    {
        try
        {
            reader.readDss();
            SQLException error = null;
            // The whole chain is read even after an error reply, so that the next read starts at a
            // new reply. Only the first error is kept, and it is thrown after the chain ends.
            while (!reader.isReplyComplete())
            {
                DrdaReader.Ddm reply = reader.nextObject();
                // An SQLCARD's severity is not checked here, since it carries an SQLCODE rather
                // than a SVRCOD.
                DrdaReader.Ddm svrcod = reply.codePoint == DrdaConversation.SQLCARD ? null : reply.find(DrdaConversation.SVRCOD);
                // Only severity 8 (ERROR) and above fails the call. Warnings pass silently.
                if (error == null && svrcod != null && svrcod.asShort() >= DrdaConversation.SVRCOD_ERROR)
                    error = new SQLException(String.format("DRDA reply message %04X, severity %d", reply.codePoint,
                            svrcod.asShort()), "HY000", reply.codePoint);
            }
            if (error != null)
                throw error;
        }
        catch (IOException | LobAccessException e)
        {
            close();
            throw exceptions.wrap(e);
        }
    }

    /**
     * The database (RDB) the conversation opens and its requests name: the connection's, as it
     * worked it out from databaseName or locationName; else the databaseName property.
     */
    public String getDatabaseName()
    {
        // The connection's own database name comes first, then the databaseName property, and an
        // empty string when there is neither.
        if (implConn != null && implConn.databaseName != null)
            return implConn.databaseName;
        String name = implConnection.connectProperties == null ? null : implConnection.connectProperties.get("databaseName");
        return name == null ? "" : name;
    }

    public DrdaCommandBuffer getCommandBuffer()
    {
        return commandBuffer;
    }

    public DrdaReader getReader()
    {
        return reader;
    }

    public Socket getSocket()
    {
        return socket;
    }

    public boolean isClosed()
    {
        // A connection whose socket was never made counts as closed.
        return socket == null || socket.isClosed();
    }

    public void close()
    {
        try
        {
            // The socket reference is kept after closing, so isClosed relies on socket.isClosed.
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            // the conversation is over either way
        }
    }
}
