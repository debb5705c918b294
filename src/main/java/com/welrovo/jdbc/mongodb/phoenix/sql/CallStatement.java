/*
 * Runs a CALL statement in one of two modes, and exactly one of routine and call is non-null after
 * construction. A direct routine call keeps the routine and its argument expressions, and
 * executeFunction runs it inside a pushed session state frame. It then copies out-parameter values
 * back to dynamic arguments or routine variables. Any other expression is evaluated by
 * executeValue into a one-row data result. Lock and unlock requests take the routine's own names
 * for direct calls, and otherwise the tables of subqueries and the names of referenced routines.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.sql.Connection;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.map.ArrayDefaults;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

public class CallStatement extends ContextImpl {

  /**
   * Set only for direct calls; left null when the statement evaluates call instead.
   */
  Routine             routine;
  /**
   * Set only for expression calls; executeInternal uses its nullness to choose the execution path.
   */
  Expression          call;
  Expression[] arguments = Expression.emptyArray;

  ResultMetaData resultMetaData;

  CallStatement(Session session, Expression call,
                       CompilerSupport.CompileContext outerContext) {

    super(7, 2003, session.getCurrentSchema());

    this.resultKind = 2;

    // a function call expression
    if (call.opType == 27) {
      FunctionExpression function = (FunctionExpression) call;

      if (function.routine.isDirectCall) {
        this.routine     = function.routine;
        this.arguments = function.nodes;
      } else {
        this.call = call;
      }
    } else {
      this.call = call;
    }

    bindContext(session, outerContext);
    registerLocks(session);

    // Access is checked here only when a routine was unwrapped.
    if (routine != null) {
      session.getRightsView().checkAccess(routine);
    }

    // Gives the parameter metadata one column per parameter, in the same order, so parameter i's
    // metadata is parameters[i].column.
    if (parameters.length > 0 && parameterMetaData != null) {
      parameterMetaData.columns = new ValueWriter[parameters.length];

      for (int i = 0; i < parameters.length; i++) {
        parameterMetaData.columns[i] = parameters[i].column;
      }
    }
  }

  CallStatement(Session session, Routine routine,
                       Expression[] arguments,
                       CompilerSupport.CompileContext outerContext) {

    super(7, 2003, session.getCurrentSchema());

    // Routines that declare result sets switch resultKind to 0; the others keep the inherited
    // value.
    if (routine.declaredResultSets > 0) {
      this.resultKind = 0;
    }

    this.routine     = routine;
    this.arguments = arguments;

    bindContext(session, outerContext);
    registerLocks(session);
    session.getRightsView().checkAccess(routine);

    if (parameters.length > 0 && parameterMetaData != null) {
      parameterMetaData.columns = new ValueWriter[parameters.length];

      for (int i = 0; i < parameters.length; i++) {
        parameterMetaData.columns[i] = parameters[i].column;
      }
    }
  }

  @Override
  QueryResult executeInternal(Session session) {

    QueryResult result;

    if (call == null) {
      result = executeFunction(session);
    } else {
      result = executeValue(session);
    }

    result.setResultKind(resultKind);

    return result;
  }

  QueryResult executeFunction(Session session) {

    Object[] pvalues = ArrayDefaults.emptyObjectArray;

    int length;

    // The argument array size depends on the routine kind. A PSM routine gets one slot per
    // argument, plus one trailing slot when it has a dynamic result limit, and that slot is read
    // back later as a chained result. A Java routine gets one slot per Java parameter, minus the
    // Connection slot: for a method (Connection, int, int) with passesConnection, length is 2.
    if (routine.isPsm()) {
      length = arguments.length;

      if (routine.getDynamicResultLimit() > 0) {
        length++;
      }
    } else {
      length = routine.javaMethod.getParameterTypes().length;

      if (routine.passesConnection) {
        length--;
      }
    }

    if (length > 0) {
      pvalues = new Object[length];
    }

    for (int i = 0; i < arguments.length; i++) {
      Expression e = arguments[i];

      // A null argument leaves its slot null instead of converting it.
      if (e == null) {
        continue;
      }

      // Each value is converted from the expression's type to the declared parameter's default
      // type before the routine sees it.
      pvalues[i] = routine.getParameter(i).getDataType().convertToDefaultType(session,
              e.getValue(session), e.getDataType());
    }

    // The routine runs in a fresh state frame that holds its own arguments and an empty variable
    // array, so the caller's frame is restored by pop below.
    session.state.push();

    session.state.routineArguments = pvalues;
    session.state.routineVariables = ArrayDefaults.emptyObjectArray;

    QueryResult result = QueryResult.emptyResult;

    if (routine.isPsm()) {
      result = executeBody(session);
    } else {
      result = invokeRoutine(session, null);
    }

    // Re-read before pop, because the routine writes output values into this frame's argument
    // array.
    pvalues = session.state.routineArguments;

    session.state.pop();

    // On error no out-parameter values are copied back.
    if (result.isError()) {
      return result;
    }

    // write parameter values back unless the parameter mode is 1
    for (int i = 0; i < routine.getParameterCount(); i++) {
      // After pop, routineVariables and dynamicArguments belong to the caller's frame. Each
      // parameter whose mode is not 1 is copied to the dynamic parameter slot, or to the caller's
      // variable at the argument's column index.
      if (routine.getParameter(i).getParameterMode() != 1) {
        if (arguments[i].isDynamicParameter()) {
          int index = arguments[i].parameterIndex;

          session.state.dynamicArguments[index] = pvalues[i];
        } else {
          int index = arguments[i].getColumnIndex();

          session.state.routineVariables[index] = pvalues[i];
        }
      }
    }

    QueryResult routineResult = result;
    result = QueryResult.newCallResult(
            getParamMetaData().getParameterTypes(), id,
            session.state.dynamicArguments);

    // A table-returning routine chains its own result. Otherwise, a trailing argument slot beyond
    // the declared arguments holds a result that is chained instead.
    if (routine.returnsTable()) {
      result.addChainedResult(routineResult);
    } else {
      if (pvalues.length > arguments.length) {
        result.addChainedResult((QueryResult) pvalues[arguments.length]);
      }
    }

    return result;
  }

  QueryResult executeBody(Session session) {

    int length = routine.getVariableCount();

    // Replaces the empty variable array set by executeFunction with one slot per routine variable.
    session.state.routineVariables = new Object[length];

    QueryResult result = routine.body.execute(session);

    if (result.isError()) {
      return result;
    }

    return result;
  }

  QueryResult invokeRoutine(Session session,
                                       Connection connection) {

    QueryResult result = QueryResult.emptyResult;
    Object          javaData[];
    Object[]        pvalues = session.state.routineArguments;

    javaData = routine.toJavaArguments(session, pvalues);

    // Slot 0 is reserved for the connection; executeFunction passes null here.
    if (routine.passesConnection) {
      javaData[0] = connection;
    }

    result = routine.invokeJava(session, javaData);

    // Copies Java output values back into the frame's argument array, which executeFunction reads
    // after this returns.
    routine.copyJavaResults(session, pvalues, javaData);

    return result;
  }

  QueryResult executeValue(Session session) {

    QueryResult result = QueryResult.emptyResult;

    session.persistence.beginStatement();

    Object              data        = call.getValue(session);
    Object[]            values      = new Object[1];

    if (resultMetaData == null) {
      // Builds and caches resultMetaData as a side effect.
      getResultMetaData();
    }

    result = QueryResult.newDataResult(resultMetaData);

    // A value of array type stays whole in the single column. Any other Object[] is taken as the
    // full row, and a scalar fills column 0.
    if (call.getDataType().isArrayType()) {
      values[0] = data;
    } else if (data instanceof Object[]) {
      values = (Object[]) data;
    } else {
      values[0] = data;
    }

    result.getNavigator().addData(values);

    return result;
  }

  @Override
  TableLock[] collectLocks(Session session) {

    ObjectSet set = null;

    if (call != null) {
      set = call.collectObjects(set);
    }

    for (int i = 0; i < arguments.length; i++) {
      set = arguments[i].collectObjects(set);
    }

    // With no referenced objects, the shared empty lock array is returned.
    if (set != null && set.size() != 0) {
      TableLock[] allLocks = new TableLock[set.size()];

      set.toArray(allLocks);

      for (int i = 0; i < subqueries.length; i++) {
        allLocks[i].lockForWrite();
      }

      return allLocks;
    }

    return TableLock.emptyArray;
  }

  @Override
  public ResultMetaData getResultMetaData() {

    if (resultMetaData != null) {
      return resultMetaData;
    }

    switch (type) {

      case 7 : {
        // A direct routine call has no single result column, so it reports empty metadata.
        if (call == null) {
          return ResultMetaData.emptyMetaData;
        }

        // An expression call yields one column named "@p0" typed like the expression; the metadata
        // is cached for later calls.
        ResultMetaData metaData = ResultMetaData.newResultMetaData(1);
        ValueWriter column = new ValueWriter(null, null, null,
                "@p0");

        column.setType(call.getDataType());

        metaData.columns[0] = column;

        metaData.prepareData();

        resultMetaData = metaData;

        return metaData;
      }

      default :
        throw ErrorFactory.runtimeError(201, "StatementProcedure");
    }
  }

  @Override
  public ResultMetaData getParamMetaData() {
    return super.getParamMetaData();

  }

  @Override
  void addLockRequests(ObjectSet set) {

    // Direct calls lock only the routine's name; expression calls lock subquery tables and every
    // referenced routine.
    if (call == null) {
      set.add(routine.getLockName());
    } else {
      for (int i = 0; i < subqueries.length; i++) {
        if (subqueries[i].table != null) {
          subqueries[i].table.collectTables(set);
        }
      }

      for (int i = 0; i < routines.length; i++) {
        set.add(routines[i].getLockName());
      }
    }
  }

  @Override
  void addUnlockRequests(ObjectSet set) {

    // Only direct calls release the routine's unlock name.
    if (call == null) {
      set.add(routine.getUnlockName());
    }
  }
}
