/*
 * Follows the builder's LIKE handling during filter checking by running modifyLikeString into a
 * throwaway buffer.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;
import com.welrovo.jdbc.dynamics365.pxodata4.adapter.ODataFilterChecker;

public class Dynamics365FilterCheckerERP extends ODataFilterChecker {

    Dynamics365FilterCheckerERP(SessionContext sessionContext) {
        super(sessionContext);
    }

    @Override
    protected void visitLike(String regpat, char matchAny, char matchOne) {
        // The converted pattern is not kept; only the conversion runs.
        Dynamics365FilterBuilderERP.modifyLikeString(regpat, matchAny, matchOne, '_', new StringBuilder(regpat.length()));
    }

}
