/*
 * Walks a filter expression tree as a visitor and writes it as query filter text into one
 * StringBuilder. Along the way, canEvaluateFully records whether an In, Not, parent-relationship
 * or unsupported node was seen. Comparison and In nodes format their values through the field's
 * toQuery with an accessor context built from the session, and Or and Not nodes also turn off PK
 * chunking on the session. The builder and the flag persist across calls: text accumulates until
 * clearBuilder runs, and the flag, once false, is never set back to true.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.query.AndExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.ComparisonExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.Expression;
import com.welrovo.jdbc.sforce.phoenix.api.query.ExpressionVisitor;
import com.welrovo.jdbc.sforce.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.InExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.IsNotNullExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.IsNullExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.NotExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.ParentRelationshipExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.UnsupportedExpression;

public class SfExpressionGenerator extends ExpressionVisitor {

  static String footprint = "$Revision$"; //NOPMD

  static final String OP_EQUALS = " = ";
  static final String OP_GREATER_OR_EQUAL = " >= ";
  static final String OP_GREATER_THAN = " > ";
  static final String OP_LESS_THAN = " < ";
  static final String OP_LESS_OR_EQUAL = " <= ";
  static final String OP_NOT_EQUALS = " != ";
  static final String OP_LIKE = " LIKE ";

  private final StringBuilder builder = new StringBuilder();
  private boolean canEvaluateFully = true;
  private boolean insideParentRelationship;
  private final ConnectionContext session;
  private SfAccessorContext accessorContext;
  
  /**
   * Returns the whole builder, including text left by earlier calls unless clearBuilder ran first.
   */
  String generateExpression(Expression exp) throws SfException {
    exp.accept(this);
    return builder.toString();
  }

  /**
   * Also appends the expression's text to the builder, so calling this and generateExpression on
   * the same generator without clearBuilder between them doubles the text.
   */
  boolean canEvaluateFullFilter(Expression exp) {
    exp.accept(this);
    return canEvaluateFully;
  }

  public void clearBuilder(){
	  builder.setLength(0);
  }
  
  /**
   * The session must be an SfSession, since the accessor context and several visits cast it.
   */
  SfExpressionGenerator(ConnectionContext session) {
    this.session = session;
    this.accessorContext = new SfAccessorContext((SfSession)session);
  }

  @Override
  public void visit(AndExpression expression) throws SfException {
    // Each child is wrapped in parentheses and joined by AND, giving (a) AND (b) for two children;
    // with no children, nothing is appended.
    boolean first = true;
    int count = expression.getChildCount();
    for (int i = 0; i < count; i++) {
      if (!first) {
        builder.append(" AND ");
      }
      Expression child = expression.getChild(i);
      builder.append("(");
      child.accept(this);
      builder.append(")");
      first = false;
    }
  }

  @Override
  public void visit(OrExpression expression) throws SfException {
    ((SfSession)session).setPkChunk(false);
    boolean first = true;
    for (int i = 0; i < expression.getChildCount(); i++) {
      if (!first) {
        builder.append(" OR ");
      }
      Expression child = expression.getChild(i);
      builder.append("(");
      child.accept(this);
      builder.append(")");
      first = false;
    }
  }

  @Override
  public void visit(ComparisonExpression expression) throws SfException {
    Expression operand = expression.getOperand();
    operand.accept(this);
    String op = getCompareOperator(expression.getOperator());
    builder.append(op);
    SfMetaField field = (SfMetaField) operand.getFieldReference().getField();
    Object value = expression.getValue(session, field.getHSqlType());
    field.toQuery(builder, value, accessorContext);
    // Not-equals, and less-than or less-or-equal on text fields, get a second clause by visiting
    // the operand again: x != v becomes x != v AND x!=null.
    if (OP_NOT_EQUALS.equals(op) 
       || ((OP_LESS_THAN.equals(op) || OP_LESS_OR_EQUAL.equals(op)) 
            && field.getHSqlType().isText())) {
      builder.append(" AND ");
      operand.accept(this);
      builder.append("!=null");
    }
  }

  @Override
  public void visit(InExpression expression) throws SfException {
    Expression operand = expression.getOperand();
    operand.accept(this);
    SfMetaField field = (SfMetaField) operand.getFieldReference().getField();
    boolean first;
    builder.append(" IN (");
    Object values[] = expression.getValues(session, field.getHSqlType());
    // An empty value list is written as IN (null) rather than as empty parentheses.
    if (values.length == 0) {
      builder.append("null");
    } else {
      first = true;
      for (Object o : values) {
        if (!first) {
          builder.append(",");
        }
        field.toQuery(builder, o, accessorContext);
        first = false;
      }
    }
    builder.append(")");
    canEvaluateFully = false;
  }

  @Override
  public void visit(IsNullExpression expression) throws SfException {
    expression.getOperand().accept(this);
    builder.append(" = null");
  }

  @Override
  public void visit(NotExpression expression) throws SfException {
    ((SfSession)session).setPkChunk(false);
    builder.append("NOT (");
    expression.getOperand().accept(this);
    builder.append(")");
    canEvaluateFully = false;
  }

  private static String getCompareOperator(int operator) {
    switch (operator) {
      case 21:
        return OP_EQUALS;
      case 22:
        return OP_GREATER_OR_EQUAL;
      case 23:
        return OP_GREATER_THAN;
      case 24:
        return OP_LESS_THAN;
      case 25:
        return OP_LESS_OR_EQUAL;
      case 26:
        return OP_NOT_EQUALS;
      case 27:
        return OP_LIKE;
      // Any other operator code returns null, which StringBuilder.append writes as the text null.
      default:
        return null;
    }
  }

  @Override
  public void visit(ParentRelationshipExpression expression) throws SfException {
    SfMetaParentRelationship rel = (SfMetaParentRelationship) expression.getParentRelationship().getMetadata();
    // Only the outermost relationship writes the object name; nested ones see the flag set and add
    // just their own name, so two levels yield Obj.Rel1.Rel2.field. Clearing the flag after the
    // operand lets the next relationship start afresh.
    if (!insideParentRelationship) {
      builder.append(rel.getObject().getName());
      builder.append(".");
      insideParentRelationship = true;
    }
    builder.append(rel.getSforceName());
    builder.append(".");
    expression.getOperand().accept(this);
    insideParentRelationship = false;
    canEvaluateFully = false;
  }

  @Override
  public void visit(FieldExpression expression) throws SfException {
    builder.append(((SfSession)session).getFieldName(expression.getFieldReference().getField()));
  }

  @Override
  public void visit(IsNotNullExpression expression) throws SfException {
    expression.getOperand().accept(this);
    builder.append(" != null");
  }

  @Override
  public void visit(UnsupportedExpression expression) throws SfException {
    // Appends no text, so the generated filter leaves this node out; only the flag records it.
    canEvaluateFully = false;
  }
}
