package com.welrovo.jdbc.mongodb.phoenix.sql.server;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RequestReader;
import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.PacketOutputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParser;
import org.hsqldb.result.ResultConstants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * One client of the server mode: reads the requests a socket connection of the driver sends (a
 * connect first), runs them on the engine session the connect opened and writes the replies back,
 * until the client disconnects or goes away.
 */
class ServerConnection implements Runnable {

    private final Server server;
    private final Socket socket;
    /**
     * Each connection has its own calendar, used while decoding request date-time values, so none
     * is shared between threads.
     */
    private final GregorianCalendar calendar = new GregorianCalendar();
    /**
     * This is null until a connect succeeds. A request other than connect sent before then fails,
     * and the client gets an error reply.
     */
    private Session session;

    ServerConnection(Server server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            PacketOutputStream out = new PacketOutputStream(socket.getOutputStream());
            // One 4096-byte buffer is reused for every reply, and the writer grows it as needed.
            RowWriter rowOut = new RowWriter(new byte[4096]);
            while (true) {
                // the frame: mode byte, then the size of the rest counting the size itself
                int mode = in.readByte();
                byte[] data = QueryResult.readFrame(in);
                // requests are written by the driver's ReplyBuilder, so its reader reads them
                RequestReader rows = new RequestReader(data, 0, data.length, calendar);
                QueryResult response;
                try {
                    // The session may still be null here, which is the case for the connect
                    // request.
                    QueryResult request = QueryResult.readMessage(session, null, mode, in, rows, false);
                    if (mode == ResultConstants.CONNECT) {
                        response = connect(request);
                    } else {
                        response = session.execute(request);
                    }
                } catch (Throwable t) {
                    response = QueryResult.fromError(t);
                }
                // The session is read after connect, so a connect reply is written with the
                // session it just opened.
                response.write(session, out, rowOut);
                // The disconnect reply has already been written when the loop ends.
                if (mode == ResultConstants.DISCONNECT) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away or the connection broke
        } finally {
            // A session the client left open is closed. After a disconnect it may already be
            // closed, hence the check.
            if (session != null && !session.isClosed()) {
                session.close();
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
            // The client is removed last, so it counts toward the load until its socket is closed.
            server.connections.remove(this);
        }
    }

    /** opens the engine session the request asks for, as the driver's other transports do */
    private QueryResult connect(QueryResult request) throws Exception {
        // The adapter registers itself when its driver class loads; in the client's JVM the driver
        // has done so, in this one it is loaded by name as BaseDriverFactory names its classes.
        String adapter = PropertyParser.parseProperties(request.getConnectionInfo()).getProperty("cloudadapter");
        if (adapter != null) {
            try {
                // For example, an adapter named Foo loads com.welrovo.jdbc.foo.FooDriver.
                Class.forName("com.welrovo.jdbc." + adapter.toLowerCase() + '.' + adapter + "Driver");
            } catch (ClassNotFoundException e) {
                // left to Session.connect, which opens no session without the adapter
            }
        }
        String key = Session.getCanonicalName(request.getDatabaseName());
        // There is one logger per canonical database name.
        AsyncLogger log = new AsyncLogger(Logger.getLogger("datadirect.cloud.drivercommunication." + key));
        QueryResult r = Session.connect(log, new ErrorFactory2(null, log), request);
        // Only a successful connect sets the session. A failed connect leaves any earlier session
        // in place.
        if (!r.isError()) {
            session = DatabaseManager.getSession(r.getDatabaseId(), r.getSessionId());
        }
        return r;
    }
}
