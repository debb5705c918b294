package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryVisitor;

import java.util.LinkedList;
import java.util.List;

/**
 * Create query from a declarative structure.
 *
 */
public abstract class QueryExpressionVisitor extends 	QueryVisitor {
	private static String footprint = "$Revision$";
	
	/**
	 * Current execution context
	 */
	protected final ZephyrConnection context;
	
    /**
     * Constructor.
     * 
	 * @param session current database connection.
     */
    public QueryExpressionVisitor( AbstractPhoenixSession session) {
		this.context = (ZephyrConnection)session;
	}
    
	/**
	 * Add the expression query to the path as query parameters.
	 * 
	 * @param pathName current URL.
	 * @param expr query column containing a query expression.
	 * 
	 * @throws ConversionException 
	 */
	public abstract void addClause( Row pathName, QueryColumn expr) throws ConversionException;
	
	/**
	 * Expand the expression query on each path into query parameters.
	 * 
	 * @param pathName current URL.
	 * @param statement current statement being executed.
	 * @param expr query column containing a query expression.
	 * 
	 * @return a list of paths; typically one entry, but some query expressions
	 * may generate multiple paths.
	 * @throws ConversionException 
	 */
	public List<Row> expandQuery( Row pathName, ZephyrQuery statement, QueryColumn expr) throws ConversionException {
		// By default the result has one entry: the same Row that was passed in, after addClause()
		// has changed it.
		List<Row> paths = new LinkedList<Row>();

		addClause( pathName, expr);
		
		paths.add( pathName);
		
		return paths;
	}
}
