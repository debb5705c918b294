/*
 * Sends the connection's cloud-service requests through Apache HttpClient and turns each reply
 * into a message reader. To send a POST, a caller first calls getRequestWriter, writes a message
 * into the shared buffer, and then calls executePost. GETs go straight through executeGet, which
 * sendClearRequest and sendContinueRequest build on. Both execute paths set auth, OPAS and trace
 * headers, retry after some I/O failures up to the connection's wsRetryCount, refresh the access
 * token once on a 401 under PDC authentication, and pass the reply to readResponse, which
 * validates it and copies the body into a reused buffer. The connection's httpRequestActive flag
 * lets only one primary request run at a time; secondary GETs use their own client, buffer and
 * reader and do not touch that flag.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageBuffer;
import com.welrovo.cloud.message.MessageReader;
import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.cloud.message.RequestMessageWriter;
import com.welrovo.cloud.message.ResponseMessageReader;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import com.welrovo.jdbc.ddcloud.util.ResponseBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * Handles the details of performing HTTP requests for the cloud service.
 */
class DDCloudHttpRequest
{
    // Log key for the retry count
    private static final String RETRY_COUNT_KEY = "retryCount";

    // HTTP headers
    static final String CONTENT_TYPE_HEADER      = "Content-Type";
    /**
     * readResponse reads this header only when the entity or Content-Type is missing, and appends
     * its value to the status reason it reports.
     */
    static final String ORIGIN_OF_ERROR_HEADER   = "Origin-Of-Error";

    // Initial buffer size for reading in communication responses (16KB)
    private static final int BUFFER_SIZE = 1024*16;

    // Maximum accepted content length (100MB).
    private static final int MAX_CONTENT_LENGTH = 1024*1024*100;

    /**
     * Owner of the HTTP clients, host, tokens, retry settings, shared URL and trace builders, and
     * the httpRequestActive flag that all requests coordinate through.
     */
    private final DDCloudImplConnection connection;
    /**
     * Taken from the connection at construction; setLogBuffer can replace it later, and every
     * later log call uses the new one.
     */
    private DDCloudLogBuffer  logBuffer;
    /**
     * Primary reader, reused for every primary GET and POST reply; readResponse points it at the
     * buffer's input stream each time.
     */
    private ResponseMessageReader responseReader;
    /**
     * Holds both the outgoing POST message written by requestWriter and the body of each primary
     * reply, so each primary response overwrites the request bytes that were sent.
     */
    private ResponseBuffer buffer;
    /**
     * Created lazily, together with secondaryBuffer and secondaryGetRequest, on the first
     * secondary GET.
     */
    private ResponseMessageReader secondaryResponseReader;
    private ResponseBuffer secondaryBuffer;
    /**
     * Created lazily with requestWriter by getRequestWriter; executePost dereferences both, so
     * getRequestWriter must be called first.
     */
    private HttpPost postRequest;
    private HttpGet getRequest;
    /**
     * readResponse compares a request against this object by identity to decide whether it is a
     * secondary request.
     */
    private HttpGet secondaryGetRequest;
    private RequestMessageWriter requestWriter;
    /**
     * These four timestamps feed only the failure log lines; the two failure times are updated
     * only while CONFIG logging is enabled.
     */
    private long lastSuccessfulGetTime;
    private long lastFailedGetTime;
    private long lastSuccessfulPostTime;
    private long lastFailedPostTime;

    /**
     * Builds only the primary reader and buffer; the POST objects and all secondary objects are
     * created on first use.
     */
    DDCloudHttpRequest( DDCloudImplConnection connection, int transmissionMode, int cryptoHint )
    {
        this.connection = connection;
        this.logBuffer = connection.getLogBuffer();
        responseReader = new ResponseMessageReader( connection.dataConverter );
        buffer = new ResponseBuffer( BUFFER_SIZE );
    }

    void setLogBuffer( DDCloudLogBuffer logBuffer )
    {
        this.logBuffer = logBuffer;
    }

    /**
     * Creates the writer and POST request on the first call and resets the POST request on later
     * calls, so both objects are reused for the life of this instance.
     */
    MessageWriter getRequestWriter() throws SQLException
    {
        if( null == postRequest ) {
            requestWriter = new RequestMessageWriter( connection.dataConverter );
            postRequest = new HttpPost();
        }
        else
            postRequest.reset();

        // The writer's output goes into the shared buffer, which executePost later wraps as the
        // request entity.
        requestWriter.setOutputStream( buffer.getOutputStream() );

        return requestWriter;
    }

    /**
     * Sends a GET to path and returns a reader over the reply, or null when the chosen HTTP client
     * is null. timeout is in seconds, and -1 leaves the request's timeout config unchanged.
     * isSecondary picks the login client and the separate secondary objects.
     */
    MessageReader executeGet( String path, boolean allowRetry, boolean isSecondary, int timeout ) throws SQLException
    {
        int retryCount = 0;
        // Stays 0 if the failure happens before execute, so the logged elapsed value is then
        // measured from time zero.
        long requestStart = 0;
        // Set only once this call owns the connection's active-request flag.
        boolean ownsActiveRequest = false;

        try {
            HttpClient httpClient = null;
            HttpGet request = null;
            // The secondary path neither checks nor sets httpRequestActive, so it can run while a
            // primary request is in flight.
            if( isSecondary ) {
                httpClient = connection.getLoginHttpClient();
                if( null == secondaryGetRequest ) {
                    secondaryGetRequest = new HttpGet();
                    secondaryBuffer = new ResponseBuffer( BUFFER_SIZE );
                    secondaryResponseReader = new ResponseMessageReader( connection.dataConverter );
                }
                else
                    secondaryGetRequest.reset();
                request = secondaryGetRequest;
            }
            else {
                // Checking and setting the flag under the connection's lock makes the test-and-set
                // atomic. A second caller gets a SQLException instead of sharing the reused
                // request and buffer.
                synchronized( connection ) {
                    if( connection.httpRequestActive )
                        throw new SQLException( "There is already an active HTTP request." );
                    connection.httpRequestActive = true;
                    ownsActiveRequest = true;
                }
                httpClient = connection.getHttpClient();
                if( null == getRequest )
                    getRequest = new HttpGet();
                else
                    getRequest.reset();
                request = getRequest;
            }
            // Returning here still runs the finally block, which clears the flag this call may
            // have just set.
            if( null == httpClient )
                return null;

            URI pathUri = URI.create( path );
            request.setURI( pathUri );

            // Each pass makes one attempt. It ends by returning the reply or by throwing once
            // retries are used up, and it loops again only after an IOException that may be
            // retried.
            while( true ) {

                // Set the auth headers for the HTTP request, since they could be different
                // from when we last ran the query (i.e. SSO).
                setAuthHeaders( request );

                // Headers are set again on every attempt, so a retry carries the current auth
                // token and a fresh MsgTS timestamp.
                setOpasHeaders( request );

                setTraceHeader( request );
                
                if( logBuffer.isFineLoggable() ) {
                    logBuffer.startLogMessage( "REQUEST" );
                    logBuffer.addLogPair( "method", request.getMethod() );
                    logBuffer.addLogPair( "path", path );
                    logBuffer.logConnectionInfo( Level.FINE );
                }

                try {

                    if( -1 != timeout ) {

                        // Seconds to milliseconds: a timeout of 30 gives 30000 ms for the
                        // pool-lease, connect and socket-read limits.
                        int timeoutMS = timeout * 1000;
                        request.setConfig( RequestConfig.custom()
                                .setConnectionRequestTimeout( timeoutMS )
                                .setConnectTimeout( timeoutMS )
                                .setSocketTimeout( timeoutMS ).build() );
                    }

                    requestStart = System.currentTimeMillis();
                    HttpResponse response = httpClient.execute( connection.httpHost, request );

                    // A null return means a 401 was received and the token was refreshed; the
                    // request must be sent again.
                    response = handleUnauthorized( response, path, "GET" );

                    // The resent reply does not pass through handleUnauthorized again, so a second
                    // 401 reaches readResponse and is reported there as a status error.
                    if( null == response ) {
                        
                        // Set auth header again to include the updated access token
                        setAuthHeaders( request );

                        // Now, send it again with the new token
                        response = httpClient.execute( connection.httpHost, request );
                    }

                    lastSuccessfulGetTime = System.currentTimeMillis();

                    // readResponse throws SQLException rather than IOException, so a bad status or
                    // content type is never retried by this loop.
                    return readResponse( request, response );
                }
                catch( IOException exception ) {

                    if( logBuffer.isConfigLoggable() ) {

                        long currentTimeMillis = System.currentTimeMillis();
                        logBuffer.startLogMessage( "GET REQUEST FAILED" );
                        logBuffer.addLogPair( "path", path );
                        logBuffer.addLogPair( "allowRetry", allowRetry );
                        logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                        logBuffer.addLogPair( "wsRetryCount", connection.wsRetryCount );
                        logBuffer.addLogPair( "wsTimeout", connection.wsTimeout );
                        logBuffer.addLogPair( "requestStart", requestStart );
                        logBuffer.addLogPair( "elapsed", ( currentTimeMillis - requestStart ) );
                        logBuffer.addLogPair( "currentTime", currentTimeMillis );
                        logBuffer.addLogPair( "lastSuccessfulGetRequest", lastSuccessfulGetTime );
                        logBuffer.addLogPair( "lastFailedGetRequest", lastFailedGetTime );
                        logBuffer.addLogPair( "this", toString() );
                        logBuffer.logConnectionError( Level.CONFIG, exception );

                        lastFailedGetTime = currentTimeMillis;
                    }

                    // With wsRetryCount 2, failures at retryCount 0 and 1 retry, and the failure
                    // at 2 throws, giving three attempts in all. When a timeout was given, an
                    // InterruptedIOException such as a socket timeout is never retried.
                    if( allowRetry && ( retryCount < connection.wsRetryCount )
                              &&      ( ( -1 == timeout ) || ! ( exception instanceof InterruptedIOException) ) ) {

                        if( logBuffer.isConfigLoggable() ) {
                            logBuffer.startLogMessage( "GET REQUEST RETRY" );
                            logBuffer.addLogPair( "path", path );
                            logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                            logBuffer.addLogPair( "this", toString() );
                            logBuffer.logConnectionInfo( Level.CONFIG );
                        }
                        retryCount += 1;
                    }
                    else {
                        if( logBuffer.isConfigLoggable() ) {
                            logBuffer.startLogMessage( "GET REQUEST FAILED - NO RETRY" );
                            logBuffer.addLogPair( "path", path );
                            logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                            logBuffer.addLogPair( "this", toString() );
                            logBuffer.logConnectionInfo( Level.CONFIG );
                        }
                        // translateIOException turns the last I/O failure into the SQLException
                        // that leaves this method.
                        throw connection.translateIOException( exception, false );
                    }
                }
            }
        }
        finally {
            // Clears the flag only if this call set it, so a caller rejected as a duplicate does
            // not release another request's flag.
            if( ownsActiveRequest )
                connection.httpRequestActive = false;
        }
    }

    /**
     * Sends the message already written through getRequestWriter as a POST body and returns a
     * reader over the reply. allowRetry enables resending after an I/O failure.
     */
    MessageReader executePost( String path, boolean allowRetry ) throws SQLException
    {
        // Initialize for the POST request.
        postRequest.setURI( URI.create( path ) );

        // Complete writing the message content.
        try {
            // Closing the writer finishes the message in the shared buffer; the buffer's bytes and
            // length are read only after this.
            requestWriter.close();
        }
        catch( IOException exception ) {
            throw connection.translateIOException( exception, false );
        }

        // Set the auth headers for the HTTP request.
        setAuthHeaders( postRequest );

        // Unlike executeGet, headers are set once before the retry loop, so each retry reuses the
        // same auth token and MsgTS value.
        setOpasHeaders( postRequest );

        setTraceHeader( postRequest );

        // Send the request with request retries.
        int retryCount = 0;
        long requestStart = 0;
        // Each pass rebuilds the entity from the buffer and makes one attempt. It returns the
        // reply, throws, or loops after a retryable IOException.
        while( true ) {

            // Initialize for the message entity.
            byte[] contentBytes = buffer.getBuffer();
            // The content length comes from the buffer, so the entity sends exactly the bytes the
            // writer produced, not the whole backing array.
            int contentLength = buffer.getLength();
            try {

                // Initialize for the new request.
                if( logBuffer.isFineLoggable() ) {
                    logBuffer.startLogMessage( "REQUEST" );
                    logBuffer.addLogPair( "method", postRequest.getMethod() );
                    logBuffer.addLogPair( "path", path );
                    logBuffer.addLogPair( "requestLength", contentLength );
                    logBuffer.logConnectionInfo( Level.FINE );
                }

                // The FINEST dump is skipped for an empty body or when the first content byte is
                // 16.
                if( logBuffer.isFinestLoggable() && ( contentLength > 0 ) && ( 16 != contentBytes[0] ) ) {
                    logBuffer.logPacketDump( Level.FINEST, contentBytes, contentLength, true );
                }

                // Create the byte array entity for the request.
                ByteArrayEntity requestEntity =
                    new ByteArrayEntity( contentBytes, 0, contentLength, ContentType.DEFAULT_BINARY );
                postRequest.setEntity( requestEntity );

                // The flag is taken per attempt inside the loop, and the inner finally releases it
                // after each attempt. A duplicate request's SQLException is not an IOException, so
                // it escapes the loop without a retry.
                synchronized( connection ) {
                    if( connection.httpRequestActive )
                        throw new SQLException( "There is already an active HTTP request." );
                    connection.httpRequestActive = true;
                }

                try {
                    // Send the request.
                    requestStart = System.currentTimeMillis();

                    HttpResponse response = connection.getHttpClient().execute( connection.httpHost, postRequest );

                    // Complete processing of the response.
                    response = handleUnauthorized( response, path, "POST" );
                    // Same refresh-and-resend step as in executeGet, except that the body must be
                    // attached again before resending.
                    if( null == response ) {
                        // Set auth header again to include the updated access token
                        setAuthHeaders( postRequest );

                        // Rebuild the request entity, since the old one may already be consumed
                        ByteArrayEntity requestEntityWithNewToken =
                            new ByteArrayEntity( contentBytes, 0, contentLength, ContentType.DEFAULT_BINARY );
                        postRequest.setEntity( requestEntityWithNewToken );

                        // Now, send it again with the new token
                        response = connection.getHttpClient().execute( connection.httpHost, postRequest );
                    }

                    // Set before readResponse runs, so it records that a reply arrived even if
                    // readResponse then rejects it.
                    lastSuccessfulPostTime = System.currentTimeMillis();

                    return readResponse( postRequest, response );
                }
                finally {
                    // Runs before the outer catch, so the flag is already clear when a retry takes
                    // it again.
                    connection.httpRequestActive = false;
                }
            }
            catch( IOException exception ) {

                if( logBuffer.isConfigLoggable() ) {

                    long currentTimeMillis = System.currentTimeMillis();
                    logBuffer.startLogMessage( "POST REQUEST FAILED" );
                    logBuffer.addLogPair( "path", path );
                    logBuffer.addLogPair( "allowRetry", allowRetry );
                    logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                    logBuffer.addLogPair( "wsRetryCount", connection.wsRetryCount );
                    logBuffer.addLogPair( "wsTimeout", connection.wsTimeout );
                    logBuffer.addLogPair( "exception", exception );
                    logBuffer.addLogPair( "requestStart", requestStart );
                    logBuffer.addLogPair( "elapsed", ( currentTimeMillis - requestStart ) );
                    logBuffer.addLogPair( "currentTime", currentTimeMillis );
                    logBuffer.addLogPair( "lastSuccessfulPostRequest", lastSuccessfulPostTime );
                    logBuffer.addLogPair( "lastFailedPostRequest", lastFailedPostTime );
                    logBuffer.addLogPair( "this", toString() );
                    logBuffer.logConnectionError( Level.CONFIG, exception );

                    // When debugTimeout is positive, the failed body is dumped at CONFIG, unless
                    // the FINEST dump above already logged it; the same empty-body and first-byte
                    // checks apply.
                    if( ( connection.debugTimeout > 0 ) && ! logBuffer.isFinestLoggable()  && ( contentLength > 0 ) && ( 16 != contentBytes[0] ) ) {
                        logBuffer.logPacketDump( Level.CONFIG, contentBytes, contentLength, true );
                    }

                    lastFailedPostTime = currentTimeMillis;
                }
                // POST retries have no timeout condition: every IOException is retried while
                // retryCount is below wsRetryCount.
                if( allowRetry && ( retryCount < connection.wsRetryCount ) ) {
                    if( logBuffer.isConfigLoggable() ) {
                        logBuffer.startLogMessage( "POST REQUEST RETRY" );
                        logBuffer.addLogPair( "path", path );
                        logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                        logBuffer.addLogPair( "this", toString() );
                        logBuffer.logConnectionInfo( Level.CONFIG );
                    }
                    retryCount += 1;
                }
                else {
                    if( logBuffer.isConfigLoggable() ) {
                        logBuffer.startLogMessage( "POST REQUEST FAILED - NO RETRY" );
                        logBuffer.addLogPair( "path", path );
                        logBuffer.addLogPair( RETRY_COUNT_KEY, retryCount );
                        logBuffer.addLogPair( "this", toString() );
                        logBuffer.logConnectionInfo( Level.CONFIG );
                    }
                    throw connection.translateIOException( exception, false );
                }
            }
        }
    }

    /**
     * Sends a GET to the base URL's /clear endpoint and consumes its reply here, returning
     * nothing.
     */
    void sendClearRequest( MessageBuffer messageBuffer ) throws SQLException
    {
        // The connection's shared builder is cleared and reused, so its contents are valid only
        // until the next request is built.
        final StringBuilder urlBuilder = connection.urlBuilder;
        urlBuilder.setLength( 0 );
        urlBuilder.append( connection.getBaseUrl() ).append( "/clear" );

        // messageBuffer adds its URL parameters to the clear URL; the 2 here and the 3 in
        // sendContinueRequest are passed as they stand.
        messageBuffer.appendUrlParameters( urlBuilder, 2 );

        MessageReader reader = executeGet( urlBuilder.toString(), true, false, -1 );

        try {
            // Reads one-byte codes until 255. Code 5 throws the error chain read from the reader.
            // Code 6 hands the following data to handleServerMessage and then skips one byte. Any
            // other code throws exception 18001.
            for( int code = reader.readUnsignedByte(); code != 255; code = reader.readUnsignedByte() ) {

                switch( code )
                {
                    case 5:
                        throw connection.readErrorChain( reader, null );

                    case 6:
                        connection.handleServerMessage( reader );
                        // Skip the result flag.
                        reader.readUnsignedByte();
                        break;

                    default:
                        throw connection.exceptions.createException( 18001 );
                }
            }
        }
        catch( IOException exception ) {
            throw connection.translateIOException( exception, false );
        }
    }


    /**
     * Sends a GET to the base URL's /continue endpoint and returns the reader unread, leaving the
     * reply's parsing to the caller.
     */
    MessageReader sendContinueRequest( MessageBuffer messageBuffer ) throws SQLException
    {
        final StringBuilder urlBuilder = connection.urlBuilder;
        urlBuilder.setLength( 0 );
        urlBuilder.append( connection.getBaseUrl() ).append( "/continue" );

        messageBuffer.appendUrlParameters( urlBuilder, 3 );

        return executeGet( urlBuilder.toString(), true, false, -1 );
    }

    /**
     * Handle an unauthorized (401) response for PDC authentication. In that case the
     * access token is refreshed and the caller must send the original request again.
     * 
     * @param response The original response from the request.
     * @param path The endpoint the request was trying to reach.
     * @param method The HTTP method used for the request ("GET" or "POST")
     * @return null if the access token was refreshed, so that the caller sends the
     * request again; otherwise the original response.
     */
    private HttpResponse handleUnauthorized( HttpResponse response, String path, String method ) throws SQLException
    {
        // Any status other than 401, or any 401 without PDC authentication, returns the response
        // unchanged to the caller.
        HttpResponse result = response;

        if( ( result.getStatusLine().getStatusCode() == 401 ) && connection.isPdcAuthentication() ) {

             // Closing the entity stream releases the pooled HTTP connection before the request is
             // sent again; a failure to close is ignored because the reply is discarded anyway.
             HttpEntity entity = result.getEntity();
             if( null != entity ) {
                 try {
                     entity.getContent().close();
                 } catch( IOException e ) {
                     // do nothing
                 }
             }

             if( logBuffer.isConfigLoggable() ) {
                 logBuffer.startLogMessage( method + " RECEIVED RESPONSE 401 - REFRESHING ACCESS TOKEN" );
                 logBuffer.addLogPair( "path", path );
                 logBuffer.addLogPair( "this", toString() );
                 logBuffer.logConnectionInfo( Level.CONFIG );
            }

            // Refreshing updates the connection's access token, which the caller's next
            // setAuthHeaders call picks up.
            try {
                connection.refreshAccessToken();
                result = null;
             
            } catch( SQLException exception ) {

                // Get the SQL state and message for this exception.
                String sqlMessage = exception.getMessage();
                String sqlState = exception.getSQLState();

                // A missing or empty SQL state becomes 28000, so callers always get a state that
                // marks an authorization failure.
                if( null == sqlState || sqlState.isEmpty() ) {
                    // Use SQL state of "invalid authorization specification"
                    sqlState = "28000";
                }

                // Example: a refresh failure with message "timeout" becomes "Failed to refresh
                // access token: timeout", while "Invalid API key" stays as it is, because the
                // check ignores case.
                if( null == sqlMessage || sqlMessage.isEmpty() ) {
                    sqlMessage = "Failed to refresh access token for PDC authentication. Please verify your API key is valid.";
                } else if( ! sqlMessage.toLowerCase().contains( "api key" ) && ! sqlMessage.toLowerCase().contains( "authentication" ) ){
                    // Prefix the message unless it already mentions the API key or authentication.
                    sqlMessage = "Failed to refresh access token: " + sqlMessage;
                }

                // Log it
                if( logBuffer.isConfigLoggable() ) {
                    logBuffer.startLogMessage( method + " RECEIVED RESPONSE 401 - TOKEN REFRESH FAILED" );
                    logBuffer.addLogPair( "error", sqlMessage );
                    logBuffer.addLogPair( "sqlState", sqlState );
                    logBuffer.logConnectionInfo( Level.CONFIG );
                }

                // The new exception keeps the original error code and sets the original exception
                // as its cause.
                throw new SQLException( sqlMessage, sqlState, exception.getErrorCode(), exception );
            }
         }
    
         return result;
    }
    
    /**
     * Interpret data from the HTTP response.
     */
    private MessageReader readResponse( HttpRequestBase request, HttpResponse response ) throws SQLException
    {
        // Validate the content type.
        long originalContentLength = 0;
        // Chooses the secondary buffer and reader by request identity, so only the
        // secondaryGetRequest object is routed there.
        boolean isSecondary = ( request == secondaryGetRequest );
        ResponseBuffer buffer = isSecondary ? secondaryBuffer : this.buffer;
        InputStream responseEntityStream = null;
        HttpEntity responseEntity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();
        Header contentTypeHeader = response.getFirstHeader( CONTENT_TYPE_HEADER );
        // Without an entity or a Content-Type header, nothing is read. The status code and reason
        // go into exception 18002 with SQL state 08S01 and the Origin-Of-Error value, if present.
        if( ( null == responseEntity ) || ( null == contentTypeHeader ) ) {

            // Included in case the server set one that provides us with more information
            Header originHeader = response.getFirstHeader( ORIGIN_OF_ERROR_HEADER );
            String   origin = (null != originHeader)? originHeader.getValue() : null;

            int statusCode = statusLine.getStatusCode();
            String statusReason = statusLine.getReasonPhrase();
            if( null != origin )
                statusReason = statusReason + " Origin=" + origin + ".";

            if( logBuffer.isInfoLoggable() ) {
                logBuffer.startLogMessage( "UNEXPECTED RESPONSE" );
                logBuffer.addLogPair( "method", request.getMethod() );
                logBuffer.addLogPair( "statusCode", statusCode );
                logBuffer.addLogPair( "statusReason", statusReason );
                logBuffer.logConnectionInfo( Level.INFO );
            }

            throw connection.exceptions.createException( 18002,
                                                new String[] { Integer.toString( statusCode ), statusReason },
                                                "08S01",
                                                origin );
        }
        String contentType = contentTypeHeader.getValue();

        // Read the entity stream into the response buffer.
        try {
            responseEntityStream = responseEntity.getContent();
            // HttpEntity reports a negative length when it is unknown, such as for a chunked
            // reply. The size check and the pre-sizing below apply only to a declared length.
            originalContentLength = responseEntity.getContentLength();

            if( logBuffer.isFineLoggable() ) {
                logBuffer.startLogMessage( "RESPONSE" );
                logBuffer.addLogPair( "method", request.getMethod() );
                logBuffer.addLogPair( "statusCode", statusLine.getStatusCode() );
                logBuffer.addLogPair( "statusReason", statusLine.getReasonPhrase() );
                logBuffer.addLogPair( "contentType", contentType );
                logBuffer.addLogPair( "contentLength", originalContentLength );
                logBuffer.logConnectionInfo( Level.FINE );
            }

            // Check if the response exceeds the maximum packet size.
            if( originalContentLength > MAX_CONTENT_LENGTH )
                throw connection.exceptions.createException( 18001 );

            // Get the content of the response.
            if( originalContentLength  >= 0 )
                buffer.ensureCapacity( (int)originalContentLength );
            // The whole body is read before the status and content type are checked, so the logged
            // dump also covers error replies.
            buffer.readFrom( responseEntityStream );
            int responseLength = buffer.getLength();
            if(logBuffer.isFinestLoggable() ) {
                logBuffer.logPacketDump( Level.FINEST, buffer.getBuffer(), responseLength, false );
            }

            // Check the status code and content type.
            int statusCode = statusLine.getStatusCode();
            // A reply other than 200 that does carry a body and a content type is still rejected,
            // with the same 18002 code as above but without SQL state 08S01 or origin.
            if( statusCode != 200 )
                throw connection.exceptions.createException( 18002,
                      new String[] {Integer.toString( statusCode ), statusLine.getReasonPhrase() } );
            // The match is exact and case-sensitive: "application/octet-stream; charset=UTF-8"
            // would be rejected with 18003.
            if( ! contentType.equals( "application/octet-stream" ) )
                throw connection.exceptions.createException( 18003,
                                                    new String[] { contentType } );
        }
        catch( IOException exception ) {
            throw connection.translateIOException( exception, false );
        }
        finally {
            // The stream is closed whether reading succeeded or threw, which also returns the
            // connection to the client's pool.
            if( null != responseEntityStream ) {
                try {
                    responseEntityStream.close();
                }
                catch( IOException exception ) {
                    throw connection.translateIOException( exception, false );
                }
            }
        }

        // Hand the response content to the reader.
        ResponseMessageReader reader = isSecondary ? secondaryResponseReader : responseReader;
        // The reader is handed the buffer's input stream and is valid only until the next request
        // on the same path reuses this buffer.
        reader.setInputStream( buffer.getInputStream() );
        return reader;
    }

    /**
     * Under PDC authentication, sends the access token as a Bearer Authorization header and the
     * session token separately. Otherwise, the raw session token itself is the Authorization
     * value. A null or empty token leaves its header unset.
     */
    private void setAuthHeaders( HttpRequestBase request )
    {
        String token = connection.sessionToken;

        if ( connection.isPdcAuthentication() ) {

            // Add the latest OAuth access token in Authorization header.
            String accessToken = connection.getAccessToken();
            if ( accessToken != null && !accessToken.isEmpty() ) {
                request.setHeader( "Authorization", "Bearer " + accessToken );
            }

            // Also, add X-DataDirect-SessionToken to maintain session.
            if ( token != null ) {
                request.setHeader( "X-DataDirect-SessionToken", token );
            }
        } else {
            // Use session token for Authorization header in all other methods.
            if ( token != null ) {
                request.setHeader( "Authorization", token );
            }
        }
    }

    /**
     * Sets the Trace-ID header when the connection has a trace ID.
     */
    void setTraceHeader( HttpRequestBase request )
    {
        // With no trace ID, no Trace-ID header is set.
        String traceId = connection.getTraceId();

        if ( null != traceId ) {
            request.setHeader( "Trace-ID", traceId );
        }
    }

    /**
     * Appends a integer to a StringBuilder as two decimal digits.
     */
    public static final void appendTwoDigits( StringBuilder sql, int x )
    {
        // Pads to at least two digits: 7 becomes "07" and 12 stays "12". Values of 100 or more
        // keep all their digits.
        if( x <= 9 )
            sql.append( '0' );
        sql.append( x );
    } 

    /**
     * Appends a integer to a StringBuilder as three decimal digits.
     */
    public static final void appendThreeDigits( StringBuilder sql, int x )
    {
        // Pads to at least three digits: 5 becomes "005", 42 becomes "042" and 123 stays "123".
        if( x <= 9 )
            sql.append( "00" );
        else if( x <= 99 )
            sql.append( '0' );
        sql.append( x );
    }

    /**
     * Sets the OPAS host id, message timestamp and connector version headers.
     */
    private void setOpasHeaders( HttpRequestBase request )
    {
        // No OPAS headers are set at all without a connector ID; the MsgTS and connector-version
        // headers both depend on it.
        String opasHostid = connection.connectorId;

        if ( null != opasHostid ) {
            request.setHeader( "X-DataDirect-OPAS-Hostid", opasHostid );
            // Only bit 1 of traceOptions is tested; when it is set, a MsgTS header is added in the
            // form yyyy-MM-ddTHH:mm:ss.SSS.
            if ( (connection.traceOptions & 1) != 0) {   // Add a message timestamp header when the trace options ask for it
                // The calendar and builder belong to the connection and are overwritten on every
                // call, so the header string is taken from them before they are reused.
                Calendar traceCalendar = connection.traceCalendar; 
                StringBuilder traceBuffer = connection.traceBuffer;

                traceCalendar.setTimeInMillis( System.currentTimeMillis() );
                traceBuffer.setLength( 0 );
                traceBuffer.append( traceCalendar.get( Calendar.YEAR ) );
                traceBuffer.append( '-' );
                // Calendar months count from zero, so January's 0 is written as "01".
                appendTwoDigits( traceBuffer, traceCalendar.get( Calendar.MONTH ) + 1 );
                traceBuffer.append( '-' );
                appendTwoDigits( traceBuffer, traceCalendar.get( Calendar.DATE ) );
                traceBuffer.append( 'T' );
                appendTwoDigits( traceBuffer, traceCalendar.get( Calendar.HOUR_OF_DAY ) );
                traceBuffer.append( ':' );
                appendTwoDigits( traceBuffer, traceCalendar.get( Calendar.MINUTE ) );
                traceBuffer.append( ':' );
                appendTwoDigits( traceBuffer, traceCalendar.get( Calendar.SECOND ) );
                traceBuffer.append( '.' );
                appendThreeDigits( traceBuffer, traceCalendar.get( Calendar.MILLISECOND ) );
                request.setHeader( "MsgTS", traceBuffer.toString() );
            }
            // Set only when the connector ID is present, since it is nested inside that check.
            if ( null != connection.connectorVersion ) {
               request.setHeader( "X-DataDirect-Connector-Version", connection.connectorVersion );
            }
        }
    }
}
