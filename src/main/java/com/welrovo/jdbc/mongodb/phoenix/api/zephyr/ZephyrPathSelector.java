package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractOptionResolver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueExpression;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Path selector that picks the API path from the query's first detail.
 * <p>
 * Values of columns compared with plain values are used as path parameters, and are
 * replaced into the path to form the resource URI.
 *
 */
public class ZephyrPathSelector extends AbstractOptionResolver {

	/**
	 * Default constructor.
	 */
	public ZephyrPathSelector() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ApiPath [] resolveWith( AbstractPhoenixSession session, Query query, Map<ColumnMetadata, Object> queryValues, ApiPath [] paths, Map<String, String> pathOptions) {
		// Maps each column to the values collected for it, in operand order, for substitution into
		// path templates.
		Map<ColumnMetadata, String[]> params = new HashMap<ColumnMetadata, String[]>();

		QueryColumn detail =  query.getFirstDetail();

		if( detail != null ) {
			switch( detail.getKind() ) {
			case QueryColumn.EQUAL_TYPE:
			case QueryColumn.LIKE_TYPE:
				// column compared with an expression; 27 is a LIKE comparison.
				ValueExpression comp = (ValueExpression)detail;

				if( comp.getChild().getKind() != QueryColumn.FIELD_TYPE ) {
					// other elements of the query are more important than this one in picking the end URL, 
					// use default.
					
					return new ApiPath [] { paths[ paths.length - 1] };
				}

				ColumnMetadata col = comp.getColumn();
				ZephyrColumn zcol = (ZephyrColumn)col.getColumnDef();
				
				// The value is fetched as the column's HSQL type. A null value adds no path
				// parameter, and the detail is then not visited.
				Object val = comp.fetchValue( session, zcol.getHSqlType());

				if( val != null ) {
					String paramVal = zcol.formatValue( val, session);

					// A LIKE value that holds a wildcard is never used as a path parameter.
					if( detail.getKind() == QueryColumn.LIKE_TYPE && containsWildcard( paramVal))
						// don't put wildcard on LIKE query.
						break;
					
					params.put( col, new String [] { paramVal });

					if (zcol.getParameter() != null || zcol.isEchoed() ) {
						// save the parameter value.
						queryValues.put( comp.getColumn(), val);
					}
					
					detail.accept( this);
				}
				
				break;
			case QueryColumn.OR_TYPE:
				// use the OR operands that compare a column with a plain value.
				List<Integer> choiceIndexes = new LinkedList<Integer>();

				OrExpression orGroup = (OrExpression)detail;

				for( int orIndex = 0; orIndex < orGroup.operandCount(); orIndex++) {
					QueryColumn orCol = orGroup.getOperand(orIndex);

					if( orCol.getKind() == QueryColumn.LIKE_TYPE || 
							orCol.getKind() == QueryColumn.EQUAL_TYPE ) {

						comp = (ValueExpression)orCol;
						
						if( comp.getChild().getKind() != QueryColumn.FIELD_TYPE ) {
							// not compared with a plain value, skip this operand.
							
							continue;
						}

						col = comp.getColumn();
						zcol = (ZephyrColumn)col.getColumnDef();
						
						val = comp.fetchValue( session, zcol.getHSqlType());

						if( val != null ) {
							String paramVal = zcol.formatValue( val, session);

							if( orCol.getKind() == QueryColumn.LIKE_TYPE && containsWildcard( paramVal))
								continue;
							
							String [] prev = params.get( col);
							// Each further operand on the same column appends one value; a=1 OR
							// a=2 gives {"1","2"}. queryValues keeps only the last value for each
							// column.
							String [] vals = prev == null ? new String [] { paramVal } : Arrays.copyOf( prev, prev.length + 1);
							vals[ vals.length - 1] = paramVal;
							params.put( col, vals);

							if (zcol.getParameter() != null || zcol.isEchoed() ) {
								// save the parameter value.
								queryValues.put( comp.getColumn(), val);
							}

							choiceIndexes.add( orIndex);
						}
					}
				}
				
				// The OR group is visited first, then only those operands whose values were used.
				orGroup.accept( this);

				// visit the operands whose values were used.
				for( Integer orIndex : choiceIndexes) {
					orGroup.getOperand(orIndex).accept( this);
				}
				
				break;
			default:
				// Any other kind of detail gets the last path, unexpanded.
				return new ApiPath [] { paths[ paths.length - 1] };
			}
		}
		
		// Paths are tried in order, and the first one that expands with these parameters wins.
		for( ApiPath entry : paths) {
			ApiPath [] ret = entry.expand( session, query.getTable(), params, pathOptions);
			
			if( ret != null )
				return ret;
		}

		// If no path expands and the last one still holds a '{' placeholder, the result is null;
		// otherwise the last path is used as it stands.
		if( paths[ paths.length - 1].getUri().indexOf( '{') > -1 ) {
			return null;
		}
		
		return new ApiPath [] { paths[ paths.length - 1] };
	}
}
