/*
 * Picks the URI template for a query by reading its WHERE clause. Usable comparisons on columns
 * bound to path fields are encoded into a column-to-value map, and each candidate template is
 * asked in turn to resolve against that map. The first template that resolves wins; otherwise the
 * last template in the array is the fallback. Unencoded values for tokenized or token-bearing
 * fields are also copied into a map the caller supplies.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.BetweenPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ComparisonPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.CompoundPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ConstantPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ExistsPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.FunctionPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.InListPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.NotPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.NullPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Predicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.QueryVisitor;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.SubqueryPredicate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.PathField;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.UriExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OSaCURIBuilder extends QueryVisitor{
	/**
	 * One static map shared by every builder and passed to resolve as the uplinks argument.
	 */
	protected static final Map<String, String> pathMap = new HashMap<String, String>();
	private Session session;
	private Query query;

	public OSaCURIBuilder( Query query, OracleSalesCloudSession session) {
		this.session = session;
		this.query = query;
	}
	@Override
	public void visit(CompoundPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(ConstantPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(ComparisonPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(InListPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(NotPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(NullPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(SubqueryPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(ExistsPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(FunctionPredicate predicate) throws PhoenixException {}
	@Override
	public void visit(BetweenPredicate predicate) throws PhoenixException {}
	UriExpression generateExpression(
			Map<PathField, Object> m,
			UriExpression[] expressions )
			throws PhoenixException
	{
		// Uses this builder's own session and query, with the shared pathMap as uplinks.
		UriExpression best = bestPathImpl(
				session,
				query,
				m,
				expressions,
				pathMap );

		// bestPathImpl returns null only when nothing resolved and the last template still holds a
		// '{'. Here that case still falls back to the last template. An empty array throws
		// ArrayIndexOutOfBoundsException.
		if ( best == null ) {
			best = expressions[expressions.length - 1];

		}
		return best;
	}
	protected final UriExpression bestPathImpl( Session session,
			Query query, Map<PathField, Object> expressionMap,
			UriExpression[] expressions, Map<String, String> uplinks )
					throws PhoenixException
	{
		// equalsMap receives each column's encoded value for template resolution, while
		// expressionMap receives the unencoded value.
		Predicate predicate = query.getWhere();
		Map<Column, String[]> equalsMap = new HashMap<Column, String[]>();

		if ( predicate != null )
		{
			ComparisonPredicate binary = null;
			switch ( predicate.getKind() )
			{
			case 21:
			case 27:
				// Simple predicate
				binary = (ComparisonPredicate)predicate;
				// A single comparison whose operand is not kind 34 ends the search at once with
				// the last template, skipping both resolution and the '{' check below.
				if ( binary.getOperand().getKind() != 34 )
				{
					return expressions[expressions.length - 1];
				}
				Column column = binary.getColumn();
				PathField expression = (PathField)column.getBinding();
				Object value = binary.getValue( session, expression.getDataType() );
				// If the value cannot be determined, it cannot be used here
				if ( value == null )
				{
					// Breaking instead of returning still runs the resolution loop, now with an
					// empty equalsMap.
					break;
				}
				// Encode the value as the path field expects it.
				String encodedValue = expression.encode( value, session );

				// A LIKE whose encoded value holds wildcard or escape characters
				// cannot be used as a path value
				if ( predicate.getKind() == 27 &&
						( encodedValue.indexOf( '%' ) > -1 || encodedValue.indexOf( '_' ) > -1 ||
								encodedValue.indexOf( '\\' ) > -1 ) )
				{
					break;
				}

				equalsMap.put( column, new String[] { encodedValue } );

				// Record the value for tokenized or parameterized fields
				if( expression.getToken() != null || expression.isTokenized() )
				{
					expressionMap.put( expression, value );
				}
				predicate.accept( this );
				break;
			case 28:
				// Compound predicate
				CompoundPredicate compound = (CompoundPredicate)predicate;

				// Unlike the single-predicate case, an unusable child is skipped with continue
				// instead of ending the search, and children of other kinds are ignored.
				ArrayList<Integer> indexes = new ArrayList<Integer>();
				for ( int k = 0; k < compound.getChildCount(); k++ )
				{
					predicate = compound.getChild( k );

					if ( predicate.getKind() == 21 ||
							predicate.getKind() == 27 )
					{
						binary = (ComparisonPredicate)predicate;

						if ( binary.getOperand().getKind() != 34 )
						{
							continue;
						}

						column = binary.getColumn();
						expression = (PathField)column.getBinding();
						value = binary.getValue( session, expression.getDataType() );
						if ( value == null )
						{
							continue;
						}
						encodedValue = expression.encode( value, session );
						if ( predicate.getKind() == 27 &&
								( encodedValue.indexOf( '%' ) > -1 || encodedValue.indexOf( '_' ) > -1 ||
										encodedValue.indexOf( '\\' ) > -1 ) )
						{
							continue;
						}
						// A later child on the same column replaces an earlier one: for A = 1 AND
						// A = 2, only the encoding of 2 is kept.
						equalsMap.put( column, new String[] { encodedValue } );

						if( expression.getToken() != null || expression.isTokenized() )
						{
							expressionMap.put( expression, value );
						}
						indexes.add( k );
					}
				}
				compound.accept( this );
				for ( int k : indexes )
				{
					predicate = compound.getChild( k );
					predicate.accept( this );
				}
				break;
			default:
				// Any other top-level predicate kind returns the last template without trying to
				// resolve.
				return expressions[expressions.length - 1];
			}

		}

		// Template order is priority order: the first template whose resolve returns non-null
		// wins, and only the first element of its result is used.
		for ( UriExpression expression : expressions )
		{
			UriExpression[] es = expression.resolve( session, this.query.getTable(), equalsMap, uplinks );

			if ( es != null )
			{
				return es[0];
			}
		}

		// differentiate between token-based URIs and schema-based ones.
		if ( expressions[expressions.length - 1].getUriText().indexOf( '{' ) > -1 )
			return null;

		// Reached only when no template resolved and the last one contains no '{'.
		return expressions[expressions.length - 1];
	}
}
