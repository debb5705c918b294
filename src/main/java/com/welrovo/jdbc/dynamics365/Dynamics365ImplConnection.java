/*
 * Supplies the Dynamics365 product name and type names to the PhoenixImplConnection base, and
 * resolves a client ID from an explicit value or the ClientID connection property.
 */
package com.welrovo.jdbc.dynamics365;

import com.welrovo.jdbc.dynamics365.adapter.Dynamics365TypeFactory;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixImplConnection;

public class Dynamics365ImplConnection extends PhoenixImplConnection {

    @Override
    public String getProductName() {
        return "Dynamics365";
    }

    @Override
    public String getTypeName(int type) {
        return Dynamics365TypeFactory.INSTANCE.getType(type).getName();
    }
    
    /**
     * An explicit non-empty value always wins. Example: null or "" with ClientID set to "abc"
     * gives "abc"; "" with ClientID absent or empty gives back "" unchanged.
     */
    @Override
    public String resolveClientId(String explicitClientId) {
        // Fall back to ClientID connection property when not provided explicitly
        if (explicitClientId == null || explicitClientId.isEmpty()) {
            String propValue = connectionProperties.get("ClientID");
            if (propValue != null && !propValue.isEmpty()) {
                return propValue;
            }
        }
        return explicitClientId;
    }
}
