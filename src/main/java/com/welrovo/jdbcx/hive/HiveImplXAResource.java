/*
 * An XA resource for a Hive connection. All of its behaviour comes from HiveBaseXAResource, which
 * it is built with.
 */
package com.welrovo.jdbcx.hive;

import com.welrovo.jdbc.hive.base.BaseConnection;
import com.welrovo.jdbcx.hive.honeycomb.HiveBaseXAResource;

public class HiveImplXAResource extends HiveBaseXAResource {
	
    public HiveImplXAResource(BaseConnection con) {
        super(con);
    }

}
