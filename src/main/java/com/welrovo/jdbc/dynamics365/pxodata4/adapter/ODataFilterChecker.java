package com.welrovo.jdbc.dynamics365.pxodata4.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;

/** The filter checker a driver extends for its service's own rules. */
public class ODataFilterChecker extends OData4FilterChecker {
    /**
     * Only hands the session context to OData4FilterChecker.
     */
    public ODataFilterChecker(SessionContext sessionContext) {
        super(sessionContext);
    }
}
