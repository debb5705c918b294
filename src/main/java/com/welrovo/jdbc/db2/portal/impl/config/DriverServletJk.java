/*
 * Jakarta servlet front end for the driver. init loads the driver class named by the
 * driverClassName init parameter into a DriverBridge. Each GET or POST wraps the servlet request,
 * its session and the response in DriverBridge adapters and hands them to handleRequest. destroy
 * passes the container's shutdown on to the bridge. The listener factory yields
 * DebugRecordSessionCleanupJk objects, which run their cleanup when they are unbound from an
 * HttpSession.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public class DriverServletJk extends HttpServlet {
    /**
     * There is one bridge per servlet instance, and the container calls doGet and doPost on that
     * single instance from many threads at once.
     */
    private final DriverBridge driverBridge = new DriverBridge();

    /**
     * Order matters here. If initDriver throws, no listener factory is set. The wrapped
     * ServletException tells the container that startup failed, so the servlet is not put into
     * service.
     */
    public void init() throws ServletException {
        try {
            String driverClassName = getServletConfig().getInitParameter("driverClassName");
            this.driverBridge.initDriver(driverClassName, getClass());
            // The factory takes a debug record id and a logger name and returns a Jakarta binding
            // listener, which matches this servlet's API family.
            this.driverBridge.setSessionListenerFactory((debugRecordId, loggerName) -> new DebugRecordSessionCleanupJk(debugRecordId, loggerName));
        } catch (Exception exception) {
            throw new ServletException("Failed to initialize driver", exception);
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // false marks a GET; doPost passes the same adapters with true.
        this.driverBridge.handleRequest(wrapRequest(request), wrapResponse(response), false);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.driverBridge.handleRequest(wrapRequest(request), wrapResponse(response), true);
    }

    public void destroy() {
        this.driverBridge.destroy();
    }

    /**
     * A fresh adapter wraps each request and reads the underlying request on every call rather
     * than copying values up front.
     */
    private DriverBridge.RequestAdapter wrapRequest(HttpServletRequest request) {
        return new DriverBridge.RequestAdapter() {
            @Override
            public DriverBridge.SessionAdapter getSession() {
                // request.getSession() creates a session if none exists, so calling getSession on
                // the adapter can start a new session.
                HttpSession httpSession = request.getSession();
                return new DriverBridge.SessionAdapter() {
                    @Override
                    public String getId() {
                        return httpSession.getId();
                    }

                    @Override
                    public Object getAttribute(String name) {
                        return httpSession.getAttribute(name);
                    }

                    @Override
                    public void setAttribute(String name, Object value) {
                        // Values that implement HttpSessionBindingListener, such as
                        // DebugRecordSessionCleanupJk, receive valueBound here. They receive
                        // valueUnbound when they are replaced or removed, or when the session
                        // ends.
                        httpSession.setAttribute(name, value);
                    }

                    @Override
                    public void invalidate() {
                        // Invalidating unbinds every attribute, which fires the cleanup listeners.
                        // Afterwards the HttpSession methods throw IllegalStateException.
                        httpSession.invalidate();
                    }
                };
            }

            @Override
            public String getRequestURI() {
                return request.getRequestURI();
            }

            @Override
            public String getQueryString() {
                return request.getQueryString();
            }

            @Override
            public int getContentLength() {
                // Returns -1 when the length is unknown, as the servlet API defines.
                return request.getContentLength();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return request.getInputStream();
            }

            @Override
            public String getContextPath() {
                return request.getContextPath();
            }
        };
    }

    private DriverBridge.ResponseAdapter wrapResponse(HttpServletResponse response) {
        return new DriverBridge.ResponseAdapter() {
            @Override
            public void setStatus(int status) {
                response.setStatus(status);
            }

            @Override
            public void setHeader(String name, String value) {
                response.setHeader(name, value);
            }

            @Override
            public void setContentType(String contentType) {
                response.setContentType(contentType);
            }

            // The servlet API lets a response use getOutputStream or getWriter but not both;
            // mixing them throws IllegalStateException.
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
                // Redirecting after the response has been committed throws IllegalStateException.
                response.sendRedirect(location);
            }
        };
    }
}
