/*
 * Connects a servlet container to a portal driver loaded by class name. initDriver creates the
 * driver, and handleRequest then turns each request into a relative path, plus the body for POST,
 * and writes the driver's ResponseAPI back. The servlet supplies adapters for session, request and
 * response so that one code path serves both servlet APIs. The driver and the optional session
 * listener factory are the only state, and destroy clears both, so later requests answer 503.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.DriverServletListener;
import com.ellefen.portal.api.ResponseAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;
import java.util.UUID;

/**
 * Request handling shared by the javax and jakarta servlets: hands each GET/POST to the driver's
 * executeGetForUI / executePostForUI and writes the answer back. The servlets reach the request and
 * response only through the adapters below.
 */
public class DriverBridge
{
    /**
     * Only the session operations the bridge needs, implemented by each servlet flavour.
     */
    public interface SessionAdapter
    {
        String getId();

        Object getAttribute(String name);

        void setAttribute(String name, Object value);

        void invalidate();
    }

    public interface RequestAdapter
    {
        SessionAdapter getSession();

        String getRequestURI();

        String getQueryString();

        int getContentLength();

        InputStream getInputStream() throws IOException;

        String getContextPath();
    }

    public interface ResponseAdapter
    {
        void setStatus(int status);

        void setHeader(String name, String value);

        void setContentType(String contentType);

        OutputStream getOutputStream() throws IOException;

        Writer getWriter() throws IOException;

        void flushBuffer() throws IOException;

        void sendRedirect(String location) throws IOException;
    }

    /** Makes the servlet API's session listener that removes a session's debug record. */
    public interface SessionListenerFactory
    {
        /**
         * Called once per session, with a fresh random id and the driver class name as logger
         * name.
         */
        DriverServletListener create(UUID debugRecordId, String loggerName);
    }

    static final String DEFAULT_DRIVER = "com.welrovo.jdbc.db2.DB2Driver";
    /**
     * Session attribute holding the cleanup listener; its presence stops a second listener being
     * made for the same session.
     */
    static final String LISTENER_ATTRIBUTE = "debugRecordCleanup";

    /**
     * Null until initDriver succeeds, and again after destroy; while null, every request gets 503.
     */
    private DriverAPI driver;
    private SessionListenerFactory sessionListenerFactory;

    public void initDriver(String driverClassName, Class<?> servletClass) throws Exception
    {
        String name = (driverClassName == null || driverClassName.isEmpty()) ? DEFAULT_DRIVER : driverClassName;
        ClassLoader loader = servletClass.getClassLoader();
        // The class is loaded and initialised through the servlet's class loader and built with
        // its no-argument constructor; reflective failures pass to the caller.
        Object instance = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
        if (!(instance instanceof DriverAPI))
            throw new IllegalArgumentException(name + " is not a portal driver");
        driver = (DriverAPI) instance;
    }

    public void setSessionListenerFactory(SessionListenerFactory factory)
    {
        sessionListenerFactory = factory;
    }

    public void handleRequest(RequestAdapter request, ResponseAdapter response, boolean isPost) throws IOException
    {
        if (driver == null)
        {
            response.setStatus(503);
            return;
        }
        SessionAdapter session = request.getSession();
        // Without a factory, no listener is stored and sessions carry no cleanup record.
        if (sessionListenerFactory != null && session.getAttribute(LISTENER_ATTRIBUTE) == null)
            session.setAttribute(LISTENER_ATTRIBUTE, sessionListenerFactory.create(UUID.randomUUID(), driver.getClass().getName()));

        String path = request.getRequestURI();
        String context = request.getContextPath();
        // For URI "/portal/config/status", context "/portal" and query "a=1", the path becomes
        // "config/status?a=1".
        if (context != null && path.startsWith(context))
            path = path.substring(context.length());
        // All leading slashes are stripped so the driver always sees a relative path.
        while (path.startsWith("/"))
            path = path.substring(1);
        if (request.getQueryString() != null)
            path = path + "?" + request.getQueryString();

        ResponseAPI answer;
        if (isPost)
            answer = driver.executePostForUI(path, readBody(request));
        else
            answer = driver.executeGetForUI(path);
        writeResponse(answer, response);
    }

    private static byte[] readBody(RequestAdapter request) throws IOException
    {
        int length = request.getContentLength();
        // Content length sizes the buffer only; an unknown (-1) or zero length starts at 1024
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 1024);
        try (InputStream in = request.getInputStream())
        {
            byte[] buffer = new byte[8192];
            int n;
            // Reads until the stream returns end of input or zero; the try block closes the stream
            // afterwards.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void writeResponse(ResponseAPI answer, ResponseAdapter response) throws IOException
    {
        // A null answer from the driver means no handler matched the path.
        if (answer == null)
        {
            response.setStatus(404);
            return;
        }
        response.setStatus(answer.getStatus());
        if (answer.getMIME() != null)
            response.setContentType(answer.getMIME());
        Map<String, String> headers = answer.getHeaders();
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                response.setHeader(header.getKey(), header.getValue());
        byte[] entity = answer.getEntity();
        // The output stream is opened only for a non-empty entity, but flushBuffer always runs so
        // the status and headers are committed.
        if (entity != null && entity.length > 0)
        {
            OutputStream out = response.getOutputStream();
            out.write(entity);
            out.flush();
        }
        response.flushBuffer();
    }

    public void destroy()
    {
        driver = null;
        sessionListenerFactory = null;
    }
}
