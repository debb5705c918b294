package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.RowRange;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonValue;

/**
 * Encapsulates push-down information data as per the MongoDB model.
 */
public class MongoDBQueryPushDownInfo extends RowRange
{
    private BsonValue bsonWhereCondition;
    /**
     * The arrays are stored and returned as they are, so changes the caller makes to them are
     * visible through this object.
     */
    private BsonValue bsonAggregates[];
    private BsonValue bsonGroupByColumns[];
    private BsonValue bsonHavingCondition;
    private BsonValue bsonSortConditions[];
    private BsonValue bsonSkipClause;
    private BsonValue bsonLimitClause;

    public BsonValue getBSONWhereCondition()
    {
        return bsonWhereCondition;
    }

    public void setBSONWhereCondition(BsonValue whereCondition)
    {
        this.bsonWhereCondition = whereCondition;
    }
    
    public BsonValue getBSONHavingCondition()
    {
        return bsonHavingCondition;
    }

    public void setBSONHavingCondition(BsonValue havingCondition)
    {
        this.bsonHavingCondition = havingCondition;
    }

    public BsonValue[] getBSONAggregates()
    {
        return bsonAggregates;
    }

    public void setBSONAggregates(BsonValue aggregates[])
    {
        this.bsonAggregates = aggregates;
    }

    public BsonValue[] getBSONGroupByColumns()
    {
        return bsonGroupByColumns;
    }

    public void setBSONGroupByColumns(BsonValue groupByColumns[])
    {
        this.bsonGroupByColumns = groupByColumns;
    }

    public void setBSONSortConditions(BsonValue sortConditions[])
    {
        this.bsonSortConditions = sortConditions;
    }

    public BsonValue[] getBSONSortConditions()
    {
        return bsonSortConditions;
    }
    
    public void setBSONSkipClause(BsonValue skipClause)
    {
        this.bsonSkipClause = skipClause;
    }

    public BsonValue getBSONSkipClause()
    {
        return bsonSkipClause;
    }
    
    public void setBSONLimitClause(BsonValue limitClause)
    {
        this.bsonLimitClause = limitClause;
    }

    public BsonValue getBSONLimitClause()
    {
        return bsonLimitClause;
    }

}
