/*
 * Session that computes an Authorization header once at construction and sets it, together with
 * the JSON header, on every HTTP method it adjusts. Queries run by passing the limit clause's
 * offset and limit to a new reader, and no native command text is produced.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestSession;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.OperationType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestUtils;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AdapterFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.SessionOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ConnectionMetadata;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.LimitClause;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyBag;

public class OracleSalesCloudSession extends RestSession
{
	private final String authHeader;

	public OracleSalesCloudSession(AdapterFactory aFactory, SessionOptions aSessionOptions,
			PropertyBag aSessionProperties, PropertyBag aSessionNLSQueryParameters, ConnectionMetadata aConnectionMetadata)
	{
		super(aFactory, aSessionOptions,aSessionProperties,aSessionNLSQueryParameters,aConnectionMetadata);
		this.authHeader = RestUtils.getAuthorizationHeader(this);
		
	}

	@Override
	public String getNativeCommandText(Query aQuery)
	{
		return null;
	}

	@Override
	public OracleSalesCloudRequest getRequest()
	{
		// Narrows the request held by the base session, which must have been created as this
		// adapter's request type or the cast fails.
		return (OracleSalesCloudRequest)this.request;
	}

  
	   /**
	    * Without a limit clause the reader starts at row 0 with Integer.MAX_VALUE as its limit,
	    * which sets no cap. The remaining and wsFlowback arguments are not used.
	    */
	   @Override
	    public RowReader executeReader(Query query, long remaining, boolean wsFlowback)
	    {
	        LimitClause cl = null;
	        int offset = 0;
	        int limit = Integer.MAX_VALUE;
	        
                cl = query.getLimitClause();
                
	        if (null != cl)
	        {
	          offset = cl.getOffset();
	          limit = cl.getLimit();
	        }
	         
	        return new OracleSalesCloudReader(query, this, offset , limit);
	        
	    }
	

	@Override
	public void adjustHttpMethod(HttpRequestBase httpMethod, OperationType operation)
	{
		// When RestUtils gives no header, requests are sent without Authorization.
		if (this.authHeader!=null) {
			httpMethod.setHeader("Authorization", this.authHeader);
		}
		//always pass JSON header
		httpMethod.setHeader(RestUtils.JSON_HEADER);
	}
}
