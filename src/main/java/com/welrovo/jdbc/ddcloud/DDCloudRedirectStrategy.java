/*
 * Controls which requests the connection's HTTP client follows on a redirect, by extending
 * HttpClient's default strategy. The allowed methods are read from the connection when the
 * strategy is built. getRedirect logs each hop through the connection's logger, then builds the
 * request sent to the new location.
 */
package com.welrovo.jdbc.ddcloud;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DDCloudRedirectStrategy extends DefaultRedirectStrategy
{
  /**
   * Holds the connection's array by reference; an empty array makes no method redirectable.
   */
  private final String[] redirectMethods;
  private final Logger logger;
  private final DDCloudImplConnection connection;
  
  public DDCloudRedirectStrategy(DDCloudImplConnection connection)
  {
    this.connection = connection;
    this.logger = connection.getLogger();
    this.redirectMethods = connection.followRedirectMethods;
  }
  
  @Override
  protected boolean isRedirectable(String method)
  {
    return containsIgnoreCase(this.redirectMethods, method);
  }
  
  /**
   * Case-insensitive linear search; a null method matches nothing, while a null array or null
   * element throws NullPointerException.
   */
  static boolean containsIgnoreCase(String[] methods, String method)
  {
	for(String item : methods)
      if (item.equalsIgnoreCase(method)) {
          return true;
      }
      
      // Reached only after every element has been checked without a match.
      return false;
  }
  
  @Override
  public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context)
	throws ProtocolException
{
	  // Upper-casing lets a lowercase method such as get still reach the GET case below.
	  String method = request.getRequestLine().getMethod().toUpperCase();
	
	  URI locationURI = getLocationURI(request, response, context);
	  
	  String message = String.format("Redirected: %s %s -> %s (%d)", 
	                                 method,
	                                 request.getRequestLine().getUri(),
	                                 locationURI,
	                                 response.getStatusLine().getStatusCode());
	  
	  // The name of this method is passed as the source-method argument so log lines show where
	  // they came from.
	  this.logger.logp(Level.INFO, this.logger.getName(), "getRedirect", message);
	  
	  // GET, HEAD and DELETE are reissued without a body; every other method is copied as is
	  switch (method)
	  {
		    case "GET": 
		      return new HttpGet(locationURI);
		      
		    case "HEAD": 
		      return new HttpHead(locationURI);
		      
		    case "DELETE": 
		      return new HttpDelete(locationURI);
		      
		    // Copying keeps the original method, headers and entity, so a redirected POST is
		    // resent with its body to locationURI.
		    default: 
		      return RequestBuilder.copy(request)
		                           .setUri(locationURI)
		                           .build();
	  }
	}
}
