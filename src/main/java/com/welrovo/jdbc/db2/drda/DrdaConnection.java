package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;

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

    public final BaseImplConnection implConnection;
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

    private final DrdaCommandBuffer commandBuffer;
    private final DrdaReader reader;

    public DrdaConnection(BaseImplConnection implConnection, String serverName, String portNumber,
            BaseExceptions exceptions) throws SQLException
    {
        this.implConnection = implConnection;
        this.exceptions = exceptions;
        this.serverName = serverName == null || serverName.isEmpty() ? "localhost" : serverName;
        this.portNumber = portNumber == null || portNumber.isEmpty() ? DEFAULT_PORT : Integer.parseInt(portNumber.trim());
        setEncodingOf(500);
        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(this.serverName, this.portNumber));
            socket.setTcpNoDelay(true);
            reader = new DrdaReader(new BufferedInputStream(socket.getInputStream()), hostEncoding);
        }
        catch (IOException e)
        {
            close();
            throw exceptions.wrap(e);
        }
        commandBuffer = new DrdaCommandBuffer(hostEncoding);
    }

    /** The coded character set of the DDM strings (500 and 37 are EBCDIC, 1208 is UTF-8). */
    public void setCcsid(int ccsid)
    {
        setEncodingOf(ccsid);
        commandBuffer.setEncoding(hostEncoding);
        reader.setEncoding(hostEncoding);
    }

    /** The EBCDIC ccsid the server reports, as text. */
    public void setEbcdicCcsid(String ccsid)
    {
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
        String name = ccsid < 100 ? String.format("Cp%03d", ccsid) : "Cp" + ccsid;
        return Charset.isSupported(name) ? name : "Cp500";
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
        return socket == null || socket.isClosed();
    }

    public void close()
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            // the conversation is over either way
        }
    }
}
