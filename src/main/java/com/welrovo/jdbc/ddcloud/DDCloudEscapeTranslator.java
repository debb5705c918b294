package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseEscapeTranslator;
import com.welrovo.jdbc.ddcloud.base.ProcedureCall;

public class DDCloudEscapeTranslator extends BaseEscapeTranslator
{
   public DDCloudEscapeTranslator()
   {
   }

   /**
    * Returns the parameter count used for the given procedure type.
    */
   @Override
   public int getInParameterCount(int procedureType)
   {
      // Procedure type 8209 takes two input parameters; every other type takes one.
      switch (procedureType) {
         case 8209:
            return 2;
   	 }
   	return 1;
   }
   /**
    * Translates a stored procedure call.
    */
   @Override
   public String translateProcedureCall(ProcedureCall proc)
   {
      StringBuilder sql = new StringBuilder();
      sql.append("CALL ");

      // The name and parameter text are added exactly as given, with no quoting or escaping.
      sql.append(proc.getName()).append("(");
      sql.append(proc.getParameters()).append(")");

      return sql.toString();
   }
}

// EOF
