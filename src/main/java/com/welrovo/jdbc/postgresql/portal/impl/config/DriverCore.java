package com.welrovo.jdbc.postgresql.portal.impl.config;

import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * The servlet logic shared by the javax and jakarta servlets: a GET or POST under the servlet's
 * path goes to the driver's executeGetForUI / executePostForUI and the driver's answer is
 * written back. An answer carrying a DebugRecordId header binds a cleanup listener to the
 * session, which deletes that recording when the session ends.
 */
public class DriverCore
{
  public static final String DEBUG_RECORD_HEADER = "DebugRecordId";

  /** The HTTP session, as the servlet API in use offers it. */
  public interface SessionAdapter
  {
    String getId();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void invalidate();
  }

  /** The HTTP request, as the servlet API in use offers it. */
  public interface RequestAdapter
  {
    SessionAdapter getSession();

    String getRequestURI();

    String getQueryString();

    int getContentLength();

    InputStream getInputStream() throws IOException;

    String getContextPath();

    String getPathInfo();
  }

  /** The HTTP response, as the servlet API in use offers it. */
  public interface ResponseAdapter
  {
    void setStatus(int status);

    void setHeader(String name, String value);

    void setContentType(String contentType);

    OutputStream getOutputStream() throws IOException;

    Writer getWriter() throws IOException;

    void flushBuffer() throws IOException;

    void sendRedirect(String url) throws IOException;
  }

  private DriverAPI driver;
  private String loggerName;
  private BiFunction<UUID, String, Object> listenerFactory;

  /** Loads the driver class (the registered instance when there is one). */
  public void initialize(String driverClassName, Class<?> servletClass) throws Exception
  {
    Class<?> cls = Class.forName(driverClassName, true, servletClass.getClassLoader());
    for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();)
    {
      Driver d = e.nextElement();
      // There is no break, so when several registered instances match, the last one listed wins.
      if (cls.isInstance(d)) driver = (DriverAPI) d;
    }
    if (driver == null)
    {
      driver = (DriverAPI) cls.getDeclaredConstructor().newInstance();
    }
    // The servlet class name is handed to the session listener factory as the logger name.
    loggerName = servletClass.getName();
  }

  public void setSessionListenerFactory(BiFunction<UUID, String, Object> factory)
  {
    this.listenerFactory = factory;
  }

  public void handleRequest(RequestAdapter req, ResponseAdapter res, boolean post) throws IOException
  {
    String path = req.getRequestURI();
    String context = req.getContextPath();
    // Strips the context path so the driver sees a path relative to the web application.
    if (context != null && path.startsWith(context)) path = path.substring(context.length());
    // Path info, when present, replaces that path, leaving only the part under the servlet's
    // mapping.
    if (req.getPathInfo() != null) path = req.getPathInfo();
    // The query string is passed on raw; the driver parses it.
    if (req.getQueryString() != null) path = path + "?" + req.getQueryString();
    ResponseAPI answer;
    if (post)
    {
      byte[] body;
      try (InputStream in = req.getInputStream())
      {
        // The whole body is read into memory; the content length is not consulted.
        body = in.readAllBytes();
      }
      answer = driver.executePostForUI(path, body);
    }
    else
    {
      answer = driver.executeGetForUI(path);
    }
    // Status, type and headers must be set before the body is written, since writing can commit
    // the response.
    res.setStatus(answer.getStatus());
    if (answer.getMIME() != null) res.setContentType(answer.getMIME());
    Map<String, String> headers = answer.getHeaders();
    if (headers != null)
    {
      for (Map.Entry<String, String> h : headers.entrySet())
      {
        res.setHeader(h.getKey(), h.getValue());
      }
      String id = headers.get(DEBUG_RECORD_HEADER);
      // An id that is not a UUID makes UUID.fromString throw IllegalArgumentException after the
      // headers are set and before any body is written.
      if (id != null && listenerFactory != null)
      {
        // Stored under the header name, so a session holds one listener and a newer recording id
        // replaces the older.
        req.getSession().setAttribute(DEBUG_RECORD_HEADER, listenerFactory.apply(UUID.fromString(id), loggerName));
      }
    }
    if (answer.getEntity() != null)
    {
      OutputStream out = res.getOutputStream();
      out.write(answer.getEntity());
    }
    // Commits the response even when the answer has no entity.
    res.flushBuffer();
  }

  public void destroy()
  {
    // Drops this reference only; the driver stays registered with DriverManager.
    driver = null;
  }
}
