package com.welrovo.jdbc.mongodb.util;

/**
 * Search strategy of the searchable LOBs; the search is DefaultSearchStrategy's.
 */
public class PatternSearch extends DefaultSearchStrategy {
}
