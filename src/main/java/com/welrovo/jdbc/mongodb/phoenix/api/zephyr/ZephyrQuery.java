package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.RowPosition;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.AbstractTypeConverter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Builds the request URLs of a query against an API table.
 * <p>
 * The path is resolved first, then the query parameters of the columns
 * are appended to it.
 *
 */
public class ZephyrQuery extends 	AbstractResultSet {
	private final ErrorFactory2 errorFactory;
	
	private int sequence;
	/**
	 * Field list parameter of the table, or null.
	 */
	private String rootPath;
	private final Row fixedQuery;
	
	private String rootValue = null;


	/**
	 * Constructor.
	 */
	public ZephyrQuery(
			Query query, AbstractPhoenixSession session, 
			ErrorFactory2 errors
		
	) {
		super( query, session);

		this.errorFactory = errors;

		this.fixedQuery = null;
	}

	/**
	 * Get the query meta data as a table.
	 * 
	 * @return resource table.
	 */
	public ZephyrTable getQueryMeta() {
		return (ZephyrTable) super.getMetaObject();
	}
	
	 public int getSequence() {
		return sequence;
	}

	 /**
	  * {@inheritDoc}
	  */
	@Override
	protected void initialize( AbstractPhoenixSession session) {
		ZephyrTable meta = getQueryMeta();

		ApiPath [] paths = meta.getPaths();

		this._values = new HashMap<ColumnMetadata, Object>();

		// build the base URL.
		StringBuilder pathName = new StringBuilder();

		sequence = ((ZephyrConnection)session).getFetchSize();

		ZephyrDelegate delegate = ((ZephyrConnection)session).getDelegate();
		
		if (delegate.getBaseUri()!=null) {
			pathName.append(delegate.getBaseUri());
		}
		
		if( this.current == null ) {
			this.current = session.getPathSelector();
		}

		QueryColumn detail =  this.query.getFirstDetail();

		_values.clear();

		this.eof = false;

		if( paths != null && paths.length > 0) {
			ApiPath accessPath = this.current.selectPath( session, this.query, _values, paths, true);
            
			pathName.append( accessPath.getUri());
			this.name = accessPath.getHost();

			this.eof = accessPath.isIdentity();
		}

		Set<ColumnMetadata> mustAppend = new HashSet<ColumnMetadata>();

		// find columns that must add their parameters.
		for( ColumnMetadata col : this.query.getTable().getColumns()) {
			if( ((ZephyrColumn)col.getColumnDef()).isMandatory()) {
				mustAppend.add( col);
			}
		}
		
		Row row = new Row( pathName);
		Map<String, NamedValue> parameters = new LinkedHashMap<String, NamedValue>();
		NamedValue appendValue = null;
		
		if( "/".equals( this.name)) {
			this.name = ".";
			this.rootPath = null;
		}
		else {
			// append the field list parameter of the table.
			this.rootPath = meta.getFieldList();

			if( this.rootPath != null) {
				appendValue = new NamedValue( meta.getFieldList());

				parameters.put( appendValue.name(), appendValue);
			}
		}
		
		int columnCount = this.query.getColumnCount();
		
		for( int nativeIndex = 0; nativeIndex < columnCount; nativeIndex++) {
			ColumnMetadata col = this.query.getColumn( nativeIndex);
			ZephyrColumn zcol = (ZephyrColumn)col.getColumnDef();

			NamedValue value = appendValue;

			if( zcol.getParameter() != null) {
				value = parameters.get( zcol.getParameter());

				if( value == null ) {
					value = new NamedValue( col);

					parameters.put( value.name(), value);
				}
			}

			if( value != null) {
				value.append( zcol.getPath());
			}
			
			if( zcol.isRowId()) {
				// remember the source index for passing aliasing columns.
				firstRowIndex = position;
				lastRowIndex = nativeIndex;
			}

			if( zcol.isDeleteFlag()) {
				// remember the source index for passing aliasing columns.
				firstColumnIndex = position;
				lastColumnIndex = nativeIndex;
			}

			if( zcol.isLastUpdated()) {
				// remember the source index for passing aliasing columns.
				firstParamIndex = position;
				lastParamIndex = nativeIndex;
			}

			this.columnIndexes[ nativeIndex] = position;
			this.columns[ position++] = col;
		}

		if( !meta.isCsvHeaders()) {
			if( appendValue != null ) {
				rootValue = appendValue.value();
			}
		}
		
		for( Map.Entry<String, NamedValue> entry : parameters.entrySet()) {
			if( entry.getValue().isEmpty())
				// no parameter value to append.
				continue;
			
			String value = entry.getValue().toString();
			ColumnMetadata relationColumn = entry.getValue().getOwner();

			if( value.contains( "{}") && relationColumn != null) {
				if( !this._values.containsKey( relationColumn)) {
					// if no values are set into a parameter expression, do not include that parameter
					// in the query, as remaining criteria may exclude nulls which would fail.
					continue;
				}

				mustAppend.remove( relationColumn);
				
				ZephyrColumn zcol = (ZephyrColumn)relationColumn.getColumnDef();
				
				value = value.replace( "{}", ((AbstractTypeConverter)zcol.getTypedAccessor()).asNative( this._values.get( relationColumn), (BaseColumn)zcol, session).toString());
			}
					
			row.setParameter( entry.getKey(), value);
		}
		
		Map<String, String> defaultOptions = session.getDefaultQueryOptions();

		// append mandatory parameters, missed by path generation logic.
		if( defaultOptions != null ) {
			for( ColumnMetadata col : mustAppend) {
				String optValue = defaultOptions.get( col.getColumnDef().getMetaPath().getKey());
				
				if( optValue == null )
					continue;

				NamedValue nv = new NamedValue( col);

				nv.append( optValue);

				row.setParameter( nv.name(), nv.toString());
			}
		}
	
		if( detail != null && !this.eof ) {
			// get a query expression visitor.
			QueryExpressionVisitor visitor = (QueryExpressionVisitor)
					factory.createQueryExpressionVisitorClass( session);

			if( visitor == null ) {
				this.rows = new LinkedList<Row>();
				this.rows.add( row);
			}
			else {
				this.rows = visitor.expandQuery( row, this, detail);
			}
		}
		else {
			this.rows = new LinkedList<Row>();

			if( row.toString().indexOf( '{') != -1 ) {
				throw session.getError().pathError( this.query.getTable(), paths);
			}

			this.rows.add( row);
		}

		this.rowIndex = 0;
	}

	public void excludeColumn( String columnPath) {
		int sourceColIx = -1;
		
		for( int i = 0; i < this.position && sourceColIx == -1; i++) {
			if( ((ZephyrColumn)this.columns[ i].getColumnDef()).getPath().equals( columnPath) ) {
				sourceColIx = i;
			}
		}

		if( sourceColIx == -1 ) {
			return;
		}
		
		this.columnIndexes[ sourceColIx] = -1;
	}
	
	@Override
	public boolean next() {
		return ++this.rowIndex < this.rows.size();
	}
	
	public Row buildPagedQuery( ZephyrDelegate delegate, RowPosition pagePosition) {
		if( this.fixedQuery != null )
			return this.fixedQuery;
		
		ZephyrFactory zf = (ZephyrFactory)this.factory;
		Row row = new Row( rows.get( this.rowIndex));

		if( eof) {
			if( delegate != null)
				delegate.onRequest( row, null, this);
		}
		else {
			if( getQueryMeta().getMaximumPageSize() > 0) {
				// assign pagination parameters.
				String queryParamKey = getQueryMeta().getPagingQueryParam();
				String indexParamKey = getQueryMeta().getPagingRowParam();
				
				if( queryParamKey != null ) {
					int startOffset = zf.getStartRowOffset();
					row.setParameter( queryParamKey, Long.toString( pagePosition.getCount() + startOffset));
					if( indexParamKey != null) {
						row.setParameter( indexParamKey, Integer.toString( pagePosition.getIndex()));
					}
				}
				else { 
					String pageParamKey = getQueryMeta().getPagingPageParam();

					if( pageParamKey != null ) {
						int pageOffset = zf.getPageNumberOffset();

						row.setParameter( pageParamKey, Long.toString( pagePosition.getLastIndex() + pageOffset));
					}

					if( indexParamKey != null) {
						row.setParameter( indexParamKey, Integer.toString( pagePosition.getIndex()));
					}
				}
			}
			
			// append the cursor parameter on each page of results.
			String topParam = getQueryMeta().getPagingNextParam();

			if( getQueryMeta().getPagingNextParam() == null) {
				topParam = getQueryMeta().getPagingInfo().getNextPageElement();
			}
			
			if( topParam != null) {
				row.setParameter( topParam, this.cursorName);
			}
			
			if( delegate != null)
				delegate.onRequest( row, pagePosition, this);
		}

		String url = row.toString();
		
		int maxUrl = zf.getMaxUrlLength();
		int maxParam = zf.getMaxParams();

		if( this.rootPath != null && zf.isEmptyFields() ) {
			String rootPath = StringUtils.getNthSegment( (CharSequence)this.rootPath, 0, '=');
			String rootValue = row.getParameter( rootPath);

			if( rootValue != null ) {
				// first check parameter individual length.
				if( maxParam > 0 && rootValue.length() > maxParam) {
					row.setParameter( rootPath, null);
					url = row.toString();
				}

				// then check total length.
				if( url.length() > maxUrl) {
					row.setParameter( rootPath, null);
					url = row.toString();
				}
			}
		}

		if( url.length() > maxUrl ) {
			throw this.errorFactory.queryTooLong( maxUrl);
		}

		return row;
	}

	 /**
	  * Get the value of the field list parameter.
	  * @return will be null if the table has no field list parameter.
	  */
	 public String getRootValue() {
		return rootValue;
	}
	
	@Override
	public ApiEndpoint getMetaObject() {
		return getQueryMeta();
	}

	/** The errors of the query's driver. */
	public ErrorFactory2 getErrorHandler() {
		return errorFactory;
	}
}
