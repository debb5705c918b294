package com.welrovo.jdbc.dynamics365.pxodata4.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;

/** The filter builder a driver extends for its service's own rules. */
public class ODataFilterBuilder extends OData4FilterBuilder {
    /**
     * Only hands the session context to OData4FilterBuilder.
     */
    public ODataFilterBuilder(SessionContext sessionContext) {
        super(sessionContext);
    }
}
