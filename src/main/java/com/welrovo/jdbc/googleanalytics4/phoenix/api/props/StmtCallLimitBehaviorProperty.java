/*
 * Maps loose spellings of the call-limit behaviour to an index. Non-letters are dropped and case
 * is ignored, so "Error" and "error_always" give 1 and "return-results" gives 2. Null or any other
 * text gives null, and Definition.check then rejects the value.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** What happens when a statement reaches its call limit: ErrorAlways (1) or ReturnResults (2). */
public final class StmtCallLimitBehaviorProperty implements PropertyTypeBase {
    public static final StmtCallLimitBehaviorProperty INSTANCE = new StmtCallLimitBehaviorProperty();

    @Override
    public Short alsoKnownAs(com.ellefen.portal.api.FactoryAPI factoryAPI, String value) {
        String v = value == null ? "" : value.replaceAll("[^A-Za-z]", "").toUpperCase();
        return v.equals("ERROR") || v.equals("ERRORALWAYS") ? (short) 1 : v.equals("RETURN") || v.equals("RETURNRESULTS") ? (short) 2 : null;
    }
}
