package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.base.AbstractProtocolHandler;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ArrayFetch;
import com.welrovo.jdbc.mongodb.phoenix.api.query.CompositeQuery;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ConstantQuery;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FilterNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.GroupNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.MetadataNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.OrderNode;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ParameterExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryVisitor;
import com.welrovo.jdbc.mongodb.phoenix.api.query.RowValueReader;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.ArrayExpression;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonDocumentElement;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonElement;
import com.welrovo.jdbc.mongodb.wireprotocol.DocumentElement;
import com.welrovo.jdbc.mongodb.wireprotocol.DoubleElement;
import com.welrovo.jdbc.mongodb.wireprotocol.ElementFactory;
import com.welrovo.jdbc.mongodb.wireprotocol.NullElement;
import com.welrovo.jdbc.mongodb.wireprotocol.ObjectIdElement;
import com.welrovo.jdbc.mongodb.wireprotocol.StringElement;
import com.welrovo.jdbc.mongodb.wireprotocol.WireMessage;

import java.util.logging.Level;

/**
 * Creates a {@link BsonElement} representing the BSON expression for
 * filtering, grouping and projecting the query result by traversing the
 * expression tree using double-dispatch.
 * <p>This class is not thread safe.
 * <p>Expressions that cannot be expressed in BSON leave the generated element null.
 */
public class MongoDBExpressionGenerator extends QueryVisitor {
private static String footprint="$Revision$";

    /** the session object */
    private final MongoDBSession session;

    /** The BSON expression that is later passed on to MongoDB */
    private BsonElement bsonExpression = null;

    /** a mode in which expression was called */
    private int mode;

    /** the plain phase: field names are used as they are */
    public static final int modePlain = 0;
    /** the value mode */
    static final int modeValue = 1;
    /** the parameter mode: values are read with their own data type */
    static final int modeParameter = 2;
    /** the id phase: field names are prefixed with "_id." */
    static final int modeId = 3;

    /** the phase in which the expression generation is being done */
    private int phase;

    /** flag to check if all the conditions were pushed down */
    private boolean conditionsPushedDown;

    /* 
     * Set when there is an array along the generated field path
    */
    boolean[] arrayPathFound = new boolean[1];

    /**
     * Constructor
     * @param session Session object
     */
    public MongoDBExpressionGenerator(MongoDBSession session) {
        this.session = session;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Conjunction: the operands that can be pushed down are joined with $and
     */
    @Override
    public void visit(OrExpression orExpression) throws ConversionException {
        // Despite the parameter name, this joins operands with $and. Operands that yield no BSON
        // are dropped and leave conditionsPushedDown false, so the result is a partial filter. If
        // none yield BSON, the result is null.
        BsonDocumentElement parent = null;
        int index = 0;
        for (int i = 0, last = orExpression.operandCount(); i != last; i++) {
            orExpression.getOperand(i).accept(this);
            if (bsonExpression != null) {
                if (parent == null)
                    parent = new BsonDocumentElement("$and");
                // The key uses index, not i, so keys stay contiguous. With three operands where
                // the second fails, the keys are "0" and "1".
                DocumentElement conditionElement = new DocumentElement(Integer.toString(index));
                conditionElement.addChild(bsonExpression);
                parent.addChild(conditionElement);
                index++;
            }
        }
        //null if no operand could be pushed down
        bsonExpression = parent;
    }

    /**
     * Disjunction: all operands must be pushed down and are joined with $or
     */
    @Override
    public void visit(CompositeQuery orExpression) throws ConversionException {
        // All-or-nothing: dropping one alternative of an $or would narrow the result, so a single
        // unsupported operand abandons the whole disjunction. bsonExpression is then left null by
        // that operand. With zero operands the result is null.
        BsonDocumentElement parent = null;
        int index = 0;
        for (int i = 0, last = orExpression.operandCount(); i != last; i++) {
            orExpression.getOperand(i).accept(this);
            if (bsonExpression == null) {
                conditionsPushedDown = false;
                return;
            }
            if (parent == null)
                parent = new BsonDocumentElement("$or");
            DocumentElement conditionElement = new DocumentElement(Integer.toString(index));
            conditionElement.addChild(bsonExpression);
            parent.addChild(conditionElement);
            index++;
        }
        bsonExpression = parent;
    }

    /**
     * The expression element in MongoDB
     */
    @Override
    public void visit( ValueExpression valueExpression ) throws ConversionException
    {
        try
        {
            // The phase is checked before anything else, so in phases 1 and 2 the column is never
            // visited.
            if (phase == 1 || phase == 2) {
                //comparisons are not pushed down in these phases
                bsonExpression = null;
                conditionsPushedDown = false;
                return;
            }
            QueryColumn valueSource = valueExpression.getChild();
            MongoDBMetaField field = (MongoDBMetaField)valueSource.getColumn().getColumnDef();
            //jsonified fields are left as they are
            if (field != null && field.isJsonified()) {
                bsonExpression = null;
                conditionsPushedDown = false;
                return;
            }

            //unnormalize this column to get the corresponding BsonElement
            valueSource.accept(this);
            // Visiting the source leaves an element whose name is the key used for this
            // comparison.
            if(bsonExpression == null)
            {
                conditionsPushedDown = false;//some condition is not supported
                return;
            }
            String elementName = bsonExpression.getName();

            AggregateSpec type = null;
            String value = null;
            int kind = valueExpression.getKind();
            if (valueSource.getKind() == QueryColumn.PARAMETER_TYPE) {
                //ParameterExpression
                ParameterExpression paramExpression = (ParameterExpression)valueSource;
                type = paramExpression.getDataType();
                value = paramExpression.getName();
            } else {
                type = field.getHSqlType();
                // Besides returning the dotted path, formatSeparated sets arrayPathFound[0] when an
                // array lies along it.
                value = field.getMetaPath().formatSeparated('.', true, 0, arrayPathFound);
                // phase is compared against the mode constant; phase 3 and modeId share the value
                // 3.
                if( phase == modeId )
                {
                    elementName = "_id." + elementName;
                }
            }

            BsonElement child = null;
            // Kind 21 produces {name: value} directly, with no operator document around it.
            if (kind == QueryColumn.EQUAL_TYPE) {
                if(mode == modeValue) {
                    Object sourceValue = valueExpression.fetchValue( session, type);
                    //need to generate fields
                    child = createBSONField( valueExpression.getSource(), elementName, type, sourceValue, field);
                } else if(mode == modeParameter) {
                    RowValueReader value2 = valueExpression.getSource();
                    type = value2.getDataType();
                    Object sourceValue2 = value2.readRow(session, type);
                    child = createBSONField(value2, elementName, type, sourceValue2, field);

                } else {
                    RowValueReader valueReader = valueExpression.getSource();
                    // Writable types become {path: {$in: [double form, string form]}}, so a value
                    // stored either as a number or as text matches.
                    if(valueReader.getDataType().isWritable()) {
                        //match either the double or the string form of the value
                        DocumentElement parent = new DocumentElement(value);
                        BsonDocumentElement bsonInClause = new BsonDocumentElement("$in");
                        Object min = valueReader.readRow(session, Collator.SQL_DOUBLE);
                        bsonInClause.addChild(new DoubleElement("0", (Double)min));
                        Object max = valueReader.readRow(session, Collator.SQL_VARCHAR);
                        //for floating types drop a trailing ".0"
                        if(type == Collator.SQL_DOUBLE || type == Collator.SQL_FLOAT)
                        {
                            String strMax = (String)max;
                            if(strMax != null)
                            {
                                int len = strMax.length();
                                // Only a trailing ".0" is dropped, so the string form matches text
                                // stored without it. "3.0" becomes "3" and "10.0" becomes "10".
                                // "2.50" and ".0" (length 2) are left unchanged.
                                if(len > 2)
                                {
                                    char lastChar = strMax.charAt(len - 1);
                                    char secondLast = strMax.charAt(len - 2);
                                    if(lastChar == '0' && secondLast == '.')
                                    {
                                        max = strMax.substring(0, len - 2);
                                    }
                                }
                            }
                        }
                        bsonInClause.addChild(WireMessage.createElement(session, "1", 12, max, field));
                        //generate the wire message
                        parent.addChild(bsonInClause);
                        //and the final bsonExpression;
                        child = parent;
                    } else {
                        Object sourceValue = valueExpression.fetchValue( session, type);
                        //need to generate fields
                        child = createBSONField( valueExpression.getSource(), elementName, type, sourceValue, field);
                    }
                }
            } else {
                // Comparison kinds wrap the value in an operator: {name: {$op: value}}.
                DocumentElement parent = new DocumentElement(elementName);
                String modifiers = null;
                switch( kind )
                {
                case QueryColumn.GREATER_EQUAL_TYPE: modifiers = "$gte"; break;//GREATER THAN OR EQUAL
                case QueryColumn.GREATER_TYPE: modifiers = "$gt"; break;//GREATER THAN
                case QueryColumn.LESS_TYPE: modifiers = "$lt"; break;//LESS THAN
                case QueryColumn.LESS_EQUAL_TYPE: modifiers = "$lte"; break;//LESS THAN OR EQUAL
                case QueryColumn.NOT_EQUAL_TYPE: //not pushed down if the field could be an array member
                        if( phase == modePlain && ((MongoDBMetaField)valueExpression.getColumn().getColumnDef()).couldBeArrayMember() ) {
                            bsonExpression = null;
                            conditionsPushedDown = false;
                            return;    
                        }
                        modifiers = "$ne"; 
                        break;//NOT EQUAL
                default:
                    bsonExpression = null;
                    conditionsPushedDown = false;
                    return;
                }
                Object expressionValue = null;
                int length = 0;
                
                // In parameter mode the source's own data type replaces the field type, so the
                // display size below also comes from the parameter.
                if( mode == modeParameter ) {
                    RowValueReader value2 = valueExpression.getSource();
                    type = value2.getDataType();
                    expressionValue = value2.readRow(session, type);
                } else {
                    expressionValue = valueExpression.fetchValue(session, type);
                }
                // the element is written as the engine type code of the value
                length = ((Collator) type).typeCode;
                BsonElement condition = WireMessage.createElement(session, modifiers, length, expressionValue, field);
                
                //for '<>', and for '<' or '>' with a NULL value, also require the field to be non-null
                if ( kind == QueryColumn.NOT_EQUAL_TYPE || ( ( kind == QueryColumn.LESS_TYPE || kind == QueryColumn.GREATER_TYPE) && expressionValue == null ) )
                {
                    // Builds {$and: {"0": {name: condition}, "1": {name: {$ne: null}}}}. parent is
                    // recreated because the element from line 389 is not used on this path.
                    BsonDocumentElement andElement = new BsonDocumentElement("$and");
                    DocumentElement elem1 = new DocumentElement("0");
                    parent = new DocumentElement( elementName );
                    parent.addChild( condition);
                    elem1.addChild(parent);
                    andElement.addChild(elem1);                    
                    
                    DocumentElement elem2 = new DocumentElement( "1" );
                    parent = new DocumentElement( elementName );
                    parent.addChild( WireMessage.createElement(session, "$ne", length, null, field));                    
                    elem2.addChild( parent );
                    andElement.addChild( elem2 );                       
                    
                    child = andElement;
                }
                else
                {
                    parent.addChild( condition);
                    child = parent;
                }
            }
            // Reached only when every branch produced a child; every unsupported path above
            // returns first.
            bsonExpression = child;

        } catch(SqlException e) {
            //error -9282 is passed on to the caller
            int actCode = e.getInternalCode();
            // Any other SqlException, like any other exception, only turns off push-down for this
            // comparison instead of failing the query.
            if(actCode == -9282) {
                throw e;
            }
            bsonExpression = null;
            conditionsPushedDown = false;
        } catch(Exception e) {
            bsonExpression = null;
            conditionsPushedDown = false;//some condition is not supported
        }
    }

    /**
     * Operator 798 marks an ArrayExpression. Its second argument, evaluated, names the BSON sub
     * type, and sourceValue must be non-null there because toString is called on it.
     */
    private BsonElement createBSONField(RowValueReader valueExpression, String column, AggregateSpec type, Object sourceValue, MongoDBMetaField field) {
        BsonElement child = null;
        //an array expression supplies the sub type in its second argument
        if(valueExpression.supportsOperator(798)) {
            ArrayExpression value = (ArrayExpression)valueExpression;
            String subType = value.getArguments()[1].evaluate(session).toString();
            child = ElementFactory.createElement( column, subType, sourceValue.toString());
        } else {
            child = WireMessage.createElement(session, column, ((Collator) type).typeCode, sourceValue, field);
        }
        return child;
    }

    /**
     * The expression element in MongoDB: Mainly for $in
     */
    @Override
    public void visit(ArrayFetch arrayFetchExpression) throws ConversionException {
        // Produces {path: {$in: [...]}}. Any exception thrown on the way is logged at CONFIG and
        // leaves the condition not pushed down.
        MongoDBMetaField field = null;
        try {
            //visit valueExpression
            QueryColumn valueSource = arrayFetchExpression.getChild();

            valueSource.accept(this);
            field = (MongoDBMetaField)valueSource.getColumn().getColumnDef();
            //cancel it for jsonified fields
            if(field.isJsonified())
            {
                bsonExpression = null;
                conditionsPushedDown = false;
                return;
            }

            MongoDBMetaField child = (MongoDBMetaField)arrayFetchExpression.getColumn().getColumnDef();

            String elementName = child.getMetaPath().formatSeparated('.', true, 0, arrayPathFound);
            // The $in is still built, but conditionsPushedDown is cleared so the caller does not
            // treat the result as complete.
            if (arrayPathFound[0])
                //a indicator to upper level to handle this
                conditionsPushedDown = false;

            //native types 4 and 5 are not pushed down
            if(field.getNativeTypeId() == 4 || field.getNativeTypeId() == 5)
            {
                bsonExpression = null;
                conditionsPushedDown = false;
                return;
            }

            Object[] values = null;
            Collator type = null;

            // Parameter values may differ in Java type, so each element's SQL type is derived from
            // its own value instead of from the field.
            if(mode == modeParameter) {
                //get all the values from the array fetch parameter
                Object[] inValues = arrayFetchExpression.fetchAll( session);

                DocumentElement parent = new DocumentElement(elementName);
                BsonDocumentElement bsonInClause = new BsonDocumentElement("$in");
                //the type code is derived from each value
                for(int i = 0; i < inValues.length; i++) {
                    Object inValue = inValues[i];
                    // The conversion chain is BaseData type, then protocol SQL type, then JDBC
                    // type code, and is recomputed per value.
                    int sqlType = Collator.toJdbcType(AbstractProtocolHandler.convertSqlType(BaseData.typeOf(inValue)));
                    BsonElement val = WireMessage.createElement(session, Integer.toString( i), sqlType, inValue, field);
                    bsonInClause.addChild( val);
                }
                //generate the wire message
                parent.addChild(bsonInClause);
                //and the final bsonExpression;
                bsonExpression = parent;

            } else {
                //values are read with the type of the field
                type = field.getHSqlType();
                int sqlType = type.typeCode;
                values = arrayFetchExpression.fetchRows(session, type);
                DocumentElement parent = new DocumentElement(elementName);
                BsonDocumentElement bsonInClause = new BsonDocumentElement("$in");
                // For _id, a VARCHAR (code 12) value that is 24 alphanumeric characters gets an
                // ObjectIdElement in addition to the string element under the same index. The $in
                // can then match either stored form.
                if(field.getName().equals("_id"))
                {
                    //need to wrap the _id fields in objectid apparently
                    for(int i = 0; i < values.length; i++) {
                        BsonElement val = null;
                        // A null entry becomes an explicit BSON null element rather than going
                        // through WireMessage.
                        if(null == values[i]) {
                            //need to add it as null
                            val = new NullElement( Integer.toString( i));
                        } else {
                            String value = values[i].toString();
                            if(12 == sqlType && value.length() == 24 && value.matches("^[0-9a-zA-Z]+$"))
                                {//a non-null oid -  need to add
                                    bsonInClause.addChild(new ObjectIdElement( Integer.toString( i), values[i].toString()));}

                            val = WireMessage.createElement(session, Integer.toString( i), sqlType, values[i], field);
                        }
                        bsonInClause.addChild( val);
                    }
                } else {
                    for(int i = 0; i < values.length; i++) {
                        BsonElement val = WireMessage.createElement(session, Integer.toString( i), sqlType, values[i], field);
                        bsonInClause.addChild( val);
                    }
                }

                //generate the wire message
                parent.addChild(bsonInClause);
                //and the final bsonExpression;
                bsonExpression = parent;
            }
        } catch(Exception e) {
            // The message is only built when CONFIG logging is enabled.
            if (session.logBuilder.isConfigLoggable()) {
                session.logBuilder.startLogMessage("Query Expression Generation Failed");
                session.logBuilder.log(Level.CONFIG, "MongoDBExpressionGenerator.visitInClause", e);
            }

            bsonExpression = null;
            conditionsPushedDown = false;
        }
    }

    @Override
    public void visit(FilterNode filterExpression) throws ConversionException {
        QueryColumn col = filterExpression.getChild();
        col.accept(this);
        
        if(bsonExpression == null) {
            conditionsPushedDown = false;
            return;
        }
        int type = bsonExpression.getType();
        if(type == 10) {
            //push the not null
            DocumentElement parent = new DocumentElement(bsonExpression.getName());
            parent.addChild( new NullElement("$ne"));
            bsonExpression = parent;
        } else {
            bsonExpression = null;
            conditionsPushedDown = false;
        }
    }

    @Override
    public void visit(GroupNode groupNode) throws ConversionException
    {
        // The group key becomes a null-valued element named by the path, with "_id." added in
        // phase 3. conditionsPushedDown is always cleared, even on success.
        QueryColumn colExp = groupNode.getChild();
        colExp.accept(this);

        if(bsonExpression == null)
        {
            conditionsPushedDown = false;
            return;
        }

        String name = bsonExpression.getName();
        if( phase == 3 )
        {
            //modify the alias to the Id mode
            name = "_id." + name;
        }
        bsonExpression = new NullElement(name);

        conditionsPushedDown = false;
    }

    @Override
    public void visit(OrderNode orderNode) throws ConversionException
    {
        // Ordering is never expressed in BSON here.
        bsonExpression = null;
        conditionsPushedDown = false;
    }

    @Override
    public void visit(MetadataNode orderNode) throws ConversionException
    {
        // Metadata nodes are never expressed in BSON here.
        bsonExpression = null;
        conditionsPushedDown = false;
    }

    /**
     * Aggregate functions
     */
    @Override
    public void visit(ParameterExpression paramExpression) throws ConversionException {
        // Ascending expressions are never pushed down.
        if(paramExpression.isAscending()) {
            bsonExpression = null;
            conditionsPushedDown = false;
            return;
        }
        String name = paramExpression.getName();
        QueryColumn col = paramExpression.getChild();
        // In phase 3 the column's element is wrapped under the alias. If col is null, whatever
        // bsonExpression already holds becomes the child.
        if(phase == 3) {
            if(col != null)
                col.accept(this);
            DocumentElement parent = new DocumentElement( name);
            parent.addChild(bsonExpression);
            bsonExpression = parent;
            return;
        }
        //unnormalize this column to get the corresponding BsonElement
        if(paramExpression.getColumn() != null) {
            col.accept(this);
            if(bsonExpression == null) {
                conditionsPushedDown = false;
                return;
            }
        }

        String expressionName = null;
        // Ordinals 71 and 72 both map to $sum and are told apart below. Any ordinal not listed
        // leaves expressionName null, so no aggregate is generated.
        switch( paramExpression.getOrdinal() ) {
        case 71:
        case 72:
            expressionName = "$sum";
            break;
        case 73:
            //$min depends on the server version
            if (session.getServerInfo().getServerVersion() >= 20302L) {
                expressionName = "$min";
                break;
            }
            bsonExpression = null;
            conditionsPushedDown = false;
            return;
        case 74:
            expressionName = "$max";
            break;
        case 75:
            expressionName = "$avg";
            break;
        default:
            break;
        }
        // No aggregate BSON is generated for Cosmos DB servers, even when the ordinal is
        // supported.
        if(expressionName != null  && !session.getServerInfo().isCosmosDB()){
            DocumentElement parent = new DocumentElement(name);
            BsonElement child = null;
            if( paramExpression.getOrdinal() == 71)
            {
                //add 1 for each document
                child = new DoubleElement(expressionName, 1.0);
            } else if( paramExpression.getOrdinal() == 72 && col.getKind() == QueryColumn.CONSTANT_TYPE)
            {
                //sum of a constant
                Object cval = ((ConstantQuery)col).getValue();
                if(cval instanceof Number)
                {
                    child = new DoubleElement(expressionName, ((Number)cval).doubleValue());
                }
            } else {
                if(bsonExpression == null)
                {

                    return;
                }
                String mongoName = bsonExpression.getName();
                // An aggregation field reference. A field at path "a.b" gives {alias: {"$sum":
                // "$a.b"}}.
                String sumExpression = "$" + mongoName;
                child = new StringElement(expressionName, sumExpression);
            }
            parent.addChild(child);
            bsonExpression = parent;
        } else {
            bsonExpression = null;
        }
    }

    /**
     * Field reference: generates the element for the path of the field
     */
    @Override
    public void visit(FieldExpression fieldExpression) throws ConversionException {
        // The native field must be a MongoDBMetaField. A cast failure propagates, because this
        // method has no catch.
        MongoDBMetaField field = (MongoDBMetaField)fieldExpression.getColumn().getColumnDef();
        if (field.isGenerated()) {
            //skip as has no corresponding MongoDB field
            bsonExpression = null;
            conditionsPushedDown = false;
            return;
        }
        //native types 4 and 5 are not pushed down
        if(field.getNativeTypeId() == 4 || field.getNativeTypeId() == 5)
        {
            bsonExpression = null;
            return;
        }

        String ns = field.getMetaPath().formatSeparated('.', true, 0, arrayPathFound);

        if ( arrayPathFound[0] && phase == modePlain )
            //a indicator to upper level to handle at the nested level (plain)
            conditionsPushedDown = false;

        // Value and id phases give {simpleName: "$path"}, an aggregation field reference. Other
        // phases give an element named by the path with no value, whose name is then used as the
        // comparison key.
        if(phase == modeValue || phase == modeId) {
            bsonExpression = new StringElement(field.getSimpleName(), "$" + ns);
        } else {
            bsonExpression = new StringElement(ns, null);
        }
    }

    /**
     * Generates the BSON for the given expression
     * 
     * @param col       the query expression
     * @param phase     the phase of the generation
     * @throws ConversionException
     */
    public void generateExpression( QueryColumn col, int phase) throws ConversionException
    {
        // Resets the per-call state. conditionsPushedDown starts true and any unsupported part
        // clears it. mode is not reset, so it must be set beforehand with setMode. A single
        // instance must not be used concurrently.
        bsonExpression = null;
        conditionsPushedDown = true;
        this.phase = phase;
        col.accept(this);
    }

    public BsonElement getBSONForExpression() {
        return bsonExpression;
    }

    /**
     * Meaningful only after generateExpression. False means part of the expression was left out of
     * the generated BSON.
     */
    boolean allConditionsPushedDown() {
        return conditionsPushedDown;
    }

}
