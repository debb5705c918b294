/*
 * Holds the BSON pieces of a query that can run on the server, extending a row range with a where
 * filter, aggregates, group-by keys, a having filter, sort keys, and skip and limit clauses. It is
 * a plain holder: each setter stores the given element or array reference as is, and each getter
 * returns it unchanged.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.RowRange;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonElement;

/**
 * Encapsulates push-down information data as per the MongoDB model.
 */
public class MongoDBQueryPushDownInfo extends RowRange
{
    private BsonElement bsonWhereCondition;
    /**
     * The array fields keep the caller's array without copying, so changes made to it after the
     * setter call show through the getter.
     */
    private BsonElement bsonAggregates[];
    private BsonElement bsonGroupByColumns[];
    private BsonElement bsonHavingCondition;
    private BsonElement bsonSortConditions[];
    private BsonElement bsonSkipClause;
    /**
     * Together with the skip clause, this is kept apart from the inherited row range; nothing here
     * keeps the two in step.
     */
    private BsonElement bsonLimitClause;

    public BsonElement getBSONWhereCondition()
    {
        return bsonWhereCondition;
    }

    public void setBSONWhereCondition(BsonElement whereCondition)
    {
        this.bsonWhereCondition = whereCondition;
    }
    
    public BsonElement getBSONHavingCondition()
    {
        return bsonHavingCondition;
    }

    public void setBSONHavingCondition(BsonElement havingCondition)
    {
        this.bsonHavingCondition = havingCondition;
    }

    public BsonElement[] getBSONAggregates()
    {
        return bsonAggregates;
    }

    public void setBSONAggregates(BsonElement aggregates[])
    {
        this.bsonAggregates = aggregates;
    }

    public BsonElement[] getBSONGroupByColumns()
    {
        return bsonGroupByColumns;
    }

    public void setBSONGroupByColumns(BsonElement groupByColumns[])
    {
        this.bsonGroupByColumns = groupByColumns;
    }

    public void setBSONSortConditions(BsonElement sortConditions[])
    {
        this.bsonSortConditions = sortConditions;
    }

    public BsonElement[] getBSONSortConditions()
    {
        return bsonSortConditions;
    }
    
    public void setBSONSkipClause(BsonElement skipClause)
    {
        this.bsonSkipClause = skipClause;
    }

    public BsonElement getBSONSkipClause()
    {
        return bsonSkipClause;
    }
    
    public void setBSONLimitClause(BsonElement limitClause)
    {
        this.bsonLimitClause = limitClause;
    }

    public BsonElement getBSONLimitClause()
    {
        return bsonLimitClause;
    }

}
