/*
 * REST URI that also carries an optional map from row position to key column value, which the
 * reader writes into each row it returns. The copy constructor and clone give the copy its own
 * HashMap, so changes to one map don't reach the other, while the setter stores the given map
 * itself.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestURI;

import java.util.HashMap;
import java.util.Map;

   public class OracleSalesCloudURI extends RestURI {
    private Map<Integer, String> keyColValue = null;
    public void setKeyColValue(Map<Integer, String> keyColValue) {
        this.keyColValue = keyColValue;
    }
    public Map<Integer, String> getKeyColValue() {
        return this.keyColValue;
    }
        
    public OracleSalesCloudURI(CharSequence uri) {
        super(uri);
    }

    public OracleSalesCloudURI(OracleSalesCloudURI uri) {
        super(uri);
        if (uri.keyColValue != null) {
            this.keyColValue = new HashMap<Integer, String>(uri.keyColValue);
        }
    }

    @Override
    public OracleSalesCloudURI clone() {
        return new OracleSalesCloudURI(this);

    }
    
}
