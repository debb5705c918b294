/*
 * Runs the JDBC driver core under a javax.servlet container. The container calls init once to set
 * the core up from the driverClassName init parameter and register a listener factory. After that,
 * GET and POST calls go to the core with a boolean that tells them apart, and destroy forwards
 * shutdown.
 */
package com.welrovo.jdbc.postgresql.portal.impl.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * Javax.servlet http container for JDBC driver; requests, responses and sessions are
 * wrapped into adapters and passed to the driver core.
 * <p>
 * web.xml configuration as follows:<br>
 * Param driverClassName -- name of the driver class to initialize<br>
 * 
 *
 */
public class DriverServletJx extends HttpServlet
{
    /**
     * Created with the servlet and shared by all requests that this instance handles.
     */
    private final DriverCore driver = new DriverCore();

	@Override
	public void init() throws ServletException {
		try {
            // Null when web.xml sets no such parameter; it is passed to the core as is.
            String driverClassName = getServletConfig().getInitParameter("driverClassName");
            driver.initialize(driverClassName, getClass());
            // Set after initialize, so a failed initialize leaves no factory registered. Each
            // listener it makes is the javax binding variant, which deletes the session's debug
            // record file on unbinding.
            driver.setSessionListenerFactory((debugRecordId, loggerName) -> new DebugRecordSessionCleanupJx(debugRecordId, loggerName));
		} catch (Exception e) {
			// Any exception from either step becomes a ServletException, so the servlet is not put
			// into service.
			throw new ServletException("Failed to initialize driver", e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// The false flag marks a GET request; the adapters wrap this request only.
		driver.handleRequest(wrapRequest(req), wrapResponse(res), false);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// true marks a POST, whose body is reachable through the adapter's input stream.
		driver.handleRequest(wrapRequest(req), wrapResponse(res), true);
	}

	@Override
	public void destroy() {
		driver.destroy();
	}

    private DriverCore.RequestAdapter wrapRequest(final HttpServletRequest req) {
        return new DriverCore.RequestAdapter() {
            @Override
            public DriverCore.SessionAdapter getSession() {
                // This call creates an HTTP session when none exists yet. The adapter then holds
                // that session, and after invalidate its attribute calls throw
                // IllegalStateException.
                final HttpSession httpSession = req.getSession();
                return new DriverCore.SessionAdapter() {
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
                        httpSession.setAttribute(name, value);
                    }
                    @Override
                    public void invalidate() {
                        httpSession.invalidate();
                    }
                };
            }
            @Override
            public String getRequestURI() {
                return req.getRequestURI();
            }
            @Override
            public String getQueryString() {
                // Returns null when the request URL carries no query string.
                return req.getQueryString();
            }
            @Override
            public int getContentLength() {
                // Yields -1 when the client sent no known length.
                return req.getContentLength();
            }
            @Override
            public InputStream getInputStream() throws IOException {
                return req.getInputStream();
            }
            @Override
            public String getContextPath() {
                return req.getContextPath();
            }
            @Override
            public String getPathInfo() {
                return req.getPathInfo();
            }
        };
    }

    private DriverCore.ResponseAdapter wrapResponse(final HttpServletResponse res) {
        return new DriverCore.ResponseAdapter() {
            @Override
            public void setStatus(int status) {
                res.setStatus(status);
            }
            @Override
            public void setHeader(String name, String value) {
                res.setHeader(name, value);
            }
            @Override
            public void setContentType(String contentType) {
                res.setContentType(contentType);
            }
            @Override
            public OutputStream getOutputStream() throws IOException {
                return res.getOutputStream();
            }
            @Override
            public Writer getWriter() throws IOException {
                // Only one of the writer or the output stream may be used per response; the other
                // then throws IllegalStateException.
                return res.getWriter();
            }
            @Override
            public void flushBuffer() throws IOException {
                // Flushing commits the response, so status or header changes after this have no
                // effect.
                res.flushBuffer();
            }
            @Override
            public void sendRedirect(String url) throws IOException {
                // Fails with IllegalStateException when the response has already been committed.
                res.sendRedirect(url);
            }
        };
    }
}
