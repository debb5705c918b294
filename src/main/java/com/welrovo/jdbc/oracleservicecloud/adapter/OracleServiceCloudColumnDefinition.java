/*
 * Column definition for this driver used while parsing an ANSI column clause. parseAnsi records
 * the column name, advances the parser to the type token and checks that
 * OracleServiceCloudTypeFactory knows that external type name. If the name is unknown it raises
 * error 9515 with the name; the type it finds is only checked, not stored. The constraint hooks do
 * nothing, and the column never reports itself as a primary key.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ForeignKey;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.parser.Parser;

public class OracleServiceCloudColumnDefinition extends ColumnDefinition
{
    public final static int TYPE_CODE = 18;
    
    @Override
    public boolean isPrimaryKey()
    {
        return false;
    }

    @Override
    public void parseAnsi(AbstractServiceSession session, ForeignKey prev, String columName, Parser parser) throws ServiceException
    {
        this.setName(columName);
        // The parser is advanced before the token is read, so the lookup uses the token after the
        // column name.
        parser.advance();
        final String typeName = parser.currentToken().getString();
        OracleServiceCloudNativeType tmp = OracleServiceCloudTypeFactory.INSTANCE.getTypeByExternalNativeName(typeName);
        if (tmp == null)
        {
            throw ErrorUtils.create(session.logger, (Throwable) null, 9515, new Object[]{typeName});
        }        
    }

    @Override
    public void finishParse(AbstractServiceSession session) throws ServiceException
    {
    }
    @Override
    public void setUniqueConstraint() throws ServiceException
    {
    }
    @Override
    public ForeignKey getReferencing()
    {
        // No foreign key is recorded, so callers always get null.
        return null;
    }
    @Override
    public void setReferencingConstraint(ForeignKey referencing) throws ServiceException
    {
    }
    @Override
    public void setPrimaryKeyConstraint() throws ServiceException
    {
    }
}
