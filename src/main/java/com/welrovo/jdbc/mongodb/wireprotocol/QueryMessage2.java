/*
 * Turns a bulk batch into one BSON document per row, each holding one element per column, and
 * sends them one at a time under a single namespace and flags word. computeLength sizes the
 * document at documentIndex and sets nameBytes, and writeTo writes the header fields and that
 * document, then advances the index. The two are called once per document, computeLength first.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaObject;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

import java.io.UnsupportedEncodingException;

class QueryMessage2 extends WireMessage
{
	static String footprint =  "$Revision$";
	
	private static final int PROTOCOL_FLAG                 = 0b0000_0001;

	BsonDocument[] documents;
	private int documentIndex;

	QueryMessage2()
	{
		opCode  = BsonTypes.OP_DELETE;
	}

	QueryMessage2( MongoDBSession session, BulkBatch batch ) throws ConversionException
	{
		this();
		initFields( session, batch );
	}

	/**
	 * Only bit 0 may be set: 1 passes because 1 & ~1 is 0, while 3 leaves 2 and raises error 10204
	 * with both values in hex.
	 */
	public void setFlags( int flags ) throws ConversionException
	{
		if ( 0 == ( flags & ~PROTOCOL_FLAG ))
			this.flags = flags;
		else
			throw ErrorFactory2.newException
				(
					10204,
			        new Object[]
		     	   {
			            Integer.toHexString( flags ),
			            Integer.toHexString( PROTOCOL_FLAG )
		           }
				);
	}

	private void initFields( MongoDBSession session, BulkBatch batch ) throws ConversionException
	{
		qualifiedName = (( MongoDBMetaObject ) batch.table.getMetaObject()).getQualifiedNativeName();

		documentIndex = 0;
		
		ColumnMetadata[] columns = batch.columns;
		
		int imax = columns.length;
		
		documents = new BsonDocument[ batch.rows.length ];
		
		for ( int i = 0; i < batch.rows.length; i++ )
		{
			documents[ i ] = new BsonDocument();
			
			Object[] row = batch.rows[ i ];
			
			// Columns and row values are paired by position, so each row needs at least as many
			// values as there are columns.
			for ( int j = 0; j < imax; j++ )
				documents[ i ].addElement
				(
					toElement
					(
						session,
						(( MongoDBMetaField )
							columns[ j ].getColumnDef()),
						columns[ j ].getPxSqlType2().getSqlType(),
						row[ j ]
					)
				);
		}
	}

	private static int HEADER_SIZE = 4;

	@Override
	int computeLength()
	{
		try
		{
			nameBytes = this.qualifiedName.getBytes( "UTF-8" );
		}
		catch( UnsupportedEncodingException uee )
		{
			;
		}

		// The fixed part plus the name, its zero and the four-byte flags; for example, the name
		// "db.t" with an empty 5-byte document gives 4 + 4 + 1 + 4 + 5 = 18.
		length = HEADER_SIZE + nameBytes.length + 1 + 4;// trailing zero and flags

		length += documents[ documentIndex ].getLength();

		return length;
	}

	@Override
	public void writeTo(  OutputBuffer ob )
	{
		ob.writeInt( opCode );
		ob.writeInt( 0 ); // reserved word
		ob.writeBytes( nameBytes, nameBytes.length );
		ob.writeByte( ( byte )0 );    // trailing zero
		ob.writeInt( flags );

		documents[ documentIndex++ ].writeTo( ob );
	}
}
