/*
 * Supplies the RequestPool base with web service requests. Each request opened is built for the
 * given session and also bound to it, and closing a request does no cleanup here.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.RequestPool;
import com.welrovo.jdbc.oracleservicecloud.soap.WebServiceRequest;

public class OracleServiceCloudRequestPool extends RequestPool
{
   @Override
   protected WebServiceRequest openRequest(AbstractServiceSession session)
   {
      WebServiceRequest request = new WebServiceRequest(session);
      request.setSession(session);
      return request;
   }

   @Override
   protected void closeRequest(AbstractServiceSession session)
   {
   }
}
