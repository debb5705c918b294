/*
 * Records one HTTP exchange as a log entry. The constructor takes a snapshot of the request, the
 * optional response, the calling thread and the sizes passed in, while the setters and markTime
 * add later details. fillRow then copies everything into a row at fixed positions, turning
 * negative counts and an empty request body into nulls. Repeated strings go through intern, which
 * keys a map owned by this entry.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;

import java.util.HashMap;
import java.util.Map;

public class RequestLog
{
    /**
     * request must not be null, since its method and URI are read at once. response may be null,
     * which leaves statusCode at 0 and responseContentType null. The thread name is that of the
     * thread building the entry, not of the one that later fills the row.
     */
    public RequestLog (String                name, 
                       HttpRequestBase       request, 
                       HttpResponse          response, 
                       int                   retryCount, 
                       long                  requestLength, 
                       long                  responseLength, 
                       int                   limit, 
                       int                   offset,
                       int                   total,
                       boolean               cached)
    {
    	StatusLine statusLine = (response == null) ?
    		null :
    		response.getStatusLine() ;
    	
        this.name           = intern(name) ;
        this.httpMethod     = intern(request.getMethod()) ;
        this.uri            = intern(request.getURI().toString()) ;
        this.limit          = limit ;
        this.offset         = offset ;
        this.totalRows      = total ;
        this.requestBodyLength = computeRequestBodyLength (request) ;
        this.retryCount     = retryCount ;
        this.requestBytes   = requestLength ;
        this.responseBytes  = responseLength ;
        this.statusCode     = statusLine == null ?
        	0 :
        	statusLine.getStatusCode();
        this.responseContentType = response == null ? 
            null : 
            intern(contentTypeOf(response)) ;
        this.errorMessage   = null ;
        this.threadName     = intern(Thread.currentThread().getName()) ;
        this.cached         = cached ;
        this.note           = null ;
    }

    private static String contentTypeOf (HttpResponse response)
    {
        Header header = response.getFirstHeader("Content-Type") ;
        return header == null ?
            null :
            header.getValue() ;
    }

    public String getName2 () { return name; }
    /**
     * Only entity-enclosing requests such as POST or PUT can carry a body; any other request, or
     * one with no entity, counts as 0. An entity of unknown length reports a negative value, which
     * fillRow shows as is.
     */
    private long computeRequestBodyLength (HttpRequestBase request)
    {
        if (!(request instanceof HttpEntityEnclosingRequestBase))
            return 0L ;
        
        HttpEntity entity = ((HttpEntityEnclosingRequestBase)request).getEntity() ;
        return entity == null ?
            0L :
            entity.getContentLength() ;
    }
    
    /**
     * Strings containing the same value in our history will share a single instance. This helps save on memory.
     * 
     * @param value the string to intern
     * @return a shared instance
     */
    private String intern (String value)
    {
        // computeIfAbsent stores the value under its own text the first time it is seen, so later
        // equal strings return that first instance. A null value maps to null and nothing is
        // stored.
        return internPool.computeIfAbsent (value, k -> value) ;
    }
    
    /**
     * A null format clears the field.
     */
    public void setFormat (ResponseFormat format) 
    {
        this.format = format == null ?
            null :
            intern (format.toString()) ;
    }
    public void setBytesRead (long bytesRead) { this.bytesRead = bytesRead; }
    public void setRowLimit (int limit) { this.rowLimit = limit; }
    public void setNote (String note) { this.note = note; }
    /**
     * The first call fixes startTime, and each call moves endTime to the latest time seen. For
     * example, calls at 100 and 250 ms give start 100 and end 250.
     */
    public void markTime ()
    {
        Long time = System.currentTimeMillis() ;
        if (this.startTime == Long.MIN_VALUE)
            this.startTime = time;
        this.endTime = Math.max (this.endTime, time) ;
    }
    /**
     * t must not be null. A throwable without a message leaves errorMessage null.
     */
    public void setError (Throwable t)
    {
        this.errorMessage = intern(t.getMessage()) ;
    }
    /**
     * row needs at least 22 slots, and rn is zero-based, so rn 0 is written as 1. Negative limit,
     * offset, totalRows and rowLimit mean unknown and come out null. rowLimit starts at 0, so it
     * shows 0 until setRowLimit is called.
     */
    public void fillRow (int rn, Object[] row)
    {
        row[ 0] = rn + 1 ;
        row[ 1] = name ;
        row[ 2] = httpMethod ;
        row[ 3] = uri ;
        
        row[ 4] = limit < 0 ?
            null :
            Integer.valueOf(limit) ;
            
        row[ 5] = offset < 0 ?
            null :
            Integer.valueOf(offset) ;
            
        row[ 6] = totalRows < 0 ?
            null :
            Integer.valueOf(totalRows) ;
            
        row[ 7] = rowLimit < 0 ?
            null :
            Integer.valueOf(rowLimit) ;

        row[ 8] = bytesRead ;
        row[ 9] = retryCount ;
        row[10] = statusCode ;
        row[11] = format ;
        row[12] = responseContentType ;
        row[13] = errorMessage ;

        row[14] = (requestBodyLength == 0L)  ?
        		null :
        		Long.valueOf(requestBodyLength)  ;
        
        row[15] = requestBytes ;
        row[16] = responseBytes ;
        row[17] = threadName ;
        row[18] = cached ;
        // An entry never passed to markTime shows 0 for both times, not Long.MIN_VALUE.
        row[19] = startTime  == Long.MIN_VALUE ? 0L :  startTime;
        row[20] = endTime  == Long.MIN_VALUE ? 0L : endTime;
        row[21] = note;
    }

    /**
     * Field initializers run before the constructor body, so the pool already exists when the
     * constructor interns its strings.
     */
    private final Map<String,String>       internPool = new HashMap<> () ;
    
    private final String name ;
    private final String httpMethod ;
    private final String uri ;
    private final String threadName ;
    private final int    limit, offset, totalRows, retryCount ;
    private final long   requestBytes, responseBytes ;
    private final int    statusCode ;
    private final long   requestBodyLength ;
    private final boolean cached ;
    
    private int          rowLimit ;
    private long         bytesRead ;
    private String       format ;
    private String       responseContentType ;
    private String       errorMessage ;
    private String       note ;
    /**
     * Long.MIN_VALUE marks "not yet timed", and markTime and fillRow both test for it.
     */
    private long         startTime = Long.MIN_VALUE;
    private long         endTime = Long.MIN_VALUE;
}
