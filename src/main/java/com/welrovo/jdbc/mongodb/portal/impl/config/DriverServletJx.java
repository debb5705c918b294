/*
 * Exposes the request recorder as a javax.servlet HttpServlet. Initialization loads the driver
 * through the recorder, then sets a factory that creates javax session listeners. GET and POST
 * both delegate to handleRequest and differ only in the POST flag, and destroy stops the
 * recorder's cleanup thread. Each request and response is wrapped in thin anonymous adapters that
 * forward every call unchanged, so the recorder itself holds no servlet API types.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DriverServletJx extends HttpServlet {
    /**
     * One recorder per servlet instance; its driver, limits and cleanup scheduler are shared by
     * every request this servlet serves.
     */
    private final RequestRecorder recorder = new RequestRecorder();

    @Override
    public void init() throws ServletException {
        try {
            // The init parameter may be absent. The recorder then searches the jar holding this
            // class for a concrete java.sql.Driver implementation.
            final String driverClassName = getServletConfig().getInitParameter("driverClassName");
            recorder.init(driverClassName, getClass());
            // The listener must implement the javax binding interface for a javax container to
            // call valueUnbound on session end. This is the same listener type the recorder's
            // default factory produces through its subclass.
            recorder.setSessionFactory((debugRecordId, loggerName) -> new DebugRecordSessionCleanupJx(debugRecordId, loggerName));
        } catch (Exception e) {
            // Any failure, including a driver class that cannot be found, is wrapped so the
            // container does not put the servlet into service.
            throw new ServletException("Failed to initialize driver", e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        recorder.handleRequest(wrapRequest(req), wrapResponse(resp), false);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        recorder.handleRequest(wrapRequest(req), wrapResponse(resp), true);
    }

    @Override
    public void destroy() {
        // Shuts down the cleanup executor, interrupting a cleanup that is running.
        recorder.destroy();
    }

    private RequestRecorder.RequestAdapter wrapRequest(final HttpServletRequest request) {
        return new RequestRecorder.RequestAdapter() {
            @Override
            public RequestRecorder.SessionAdapter getSession() {
                // getSession() creates a session when none exists, so every request routed here
                // gets one, ping requests included.
                final HttpSession session = request.getSession();
                return new RequestRecorder.SessionAdapter() {
                    @Override
                    public String getId() {
                        return session.getId();
                    }

                    @Override
                    public Object getAttribute(String name) {
                        return session.getAttribute(name);
                    }

                    @Override
                    public void setAttribute(String name, Object value) {
                        session.setAttribute(name, value);
                    }

                    @Override
                    public void invalidate() {
                        // Invalidation unbinds all attributes, which triggers the cleanup listener
                        // stored under debugRecordCleanup and deletes the recording file.
                        session.invalidate();
                    }
                };
            }

            @Override
            public String getRequestUri() {
                return request.getRequestURI();
            }

            @Override
            public String getQueryString() {
                return request.getQueryString();
            }

            @Override
            public int getContentLength() {
                return request.getContentLength();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return request.getInputStream();
            }

            @Override
            public String getContextPath() {
                // The recorder strips this prefix from the URI to get the path it routes on.
                return request.getContextPath();
            }
        };
    }

    private RequestRecorder.ResponseAdapter wrapResponse(final HttpServletResponse response) {
        return new RequestRecorder.ResponseAdapter() {
            @Override
            public void setStatus(int statusCode) {
                response.setStatus(statusCode);
            }

            @Override
            public void setHeader(String name, String value) {
                response.setHeader(name, value);
            }

            @Override
            public void setContentType(String type) {
                response.setContentType(type);
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return response.getOutputStream();
            }

            @Override
            public Writer getWriter() throws IOException {
                return response.getWriter();
            }

            @Override
            public void flushBuffer() throws IOException {
                response.flushBuffer();
            }

            @Override
            public void sendRedirect(String location) throws IOException {
                response.sendRedirect(location);
            }
        };
    }
}
