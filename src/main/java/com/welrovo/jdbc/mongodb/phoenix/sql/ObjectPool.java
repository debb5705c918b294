/*
 * A recursive-descent compiler driven by the engine scanner. reset loads a text and reads the
 * first token into token, so every parse method starts on its first token and leaves the next one
 * read. compileStatement dispatches on the first keyword. SELECT builds a SelectPlan over one user
 * table or a catalog system table; INSERT, UPDATE and DELETE build BaseCommands; CREATE TABLE
 * builds a CommandStatement. Expressions descend readOr, readAnd, readNot, readPredicate,
 * readAdditive, readTerm and readFactor, one precedence level each, and every ? becomes a
 * ParameterSource recorded in compileContext.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;
import org.hsqldb.StatementTypes;
import org.hsqldb.Tokens;
import org.hsqldb.error.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's SQL compiler: reads a statement text with the engine's scanner (token types are
 * org.hsqldb.Tokens') and compiles CREATE TABLE, INSERT, SELECT (one table, WHERE, ORDER BY),
 * UPDATE and DELETE into the engine's statements.
 */
public class ObjectPool {

    /** the engine's types of the symbols the scanner gives */
    static final int ASTERISK = 801;
    static final int CLOSEBRACKET = 802;
    static final int COMMA = 804;
    static final int CONCAT = 805;
    static final int DIVIDE = 806;
    static final int GREATER = 809;
    static final int GREATER_EQUALS = 810;
    static final int LESS = 812;
    static final int LESS_EQUALS = 813;
    static final int NOT_EQUALS = 815;
    static final int OPENBRACKET = 816;
    static final int PLUS = 817;
    static final int QUESTION = 818;
    static final int SEMICOLON = 821;
    /**
     * LIMIT is checked by this compiler under this type. Since the value is below ASTERISK,
     * isIdentifier may also accept it as a name, which is why the correlation-name check in
     * compileQuerySpecification excludes it explicitly.
     */
    static final int LIMIT = 600;

    /** the token read last */
    public static final class Token {
        /**
         * Filled by read from the scanner; the parse methods look only at this copy, never at the
         * scanner directly.
         */
        public int tokenType;
        public String tokenString;
        public Object tokenValue;
        public org.hsqldb.types.Type dataType;
    }

    /** the text being compiled */
    public static final class ParseContext {
        public String sql;
    }

    final Session session;
    final NativeStatementInput scanner;
    public final Token token = new Token();
    public final ParseContext context = new ParseContext();
    /**
     * Holds the ? parameters of the statement being compiled. reset and parseAll replace it, so
     * numbering starts at 0 for each statement.
     */
    CompilerSupport.CompileContext compileContext;

    public ObjectPool(Session session, NativeStatementInput scanner) {
        this.session = session;
        this.scanner = scanner;
    }

    public void reset(String sql) {
        context.sql = sql;
        scanner.reset(sql);
        compileContext = new CompilerSupport.CompileContext();
        // Loading the first token here is what lets compileStatement look at token.tokenType
        // straight away.
        read();
    }

    /** reads the next token */
    public void read() {
        scanner.scanNext();
        token.tokenType = scanner.getTokenType();
        token.tokenString = scanner.getString();
        token.tokenValue = scanner.getValue();
        token.dataType = scanner.getDataType();
    }

    /** compiles the one statement of the text */
    public Statement parseOne(int expectedResultType) {
        Statement cs = compileStatement();
        // One trailing semicolon is allowed; anything after it fails the check below.
        if (token.tokenType == SEMICOLON) {
            read();
        }
        // Text left over after the statement is an error, so a second statement in the text is
        // refused rather than dropped.
        if (token.tokenType != Tokens.X_ENDPARSE) {
            throw unexpectedToken();
        }
        return cs;
    }

    /** compiles each statement of a text of statements separated by ; */
    public List<Statement> parseAll(String sql, QueryResult request, Session session) {
        reset(sql);
        List<Statement> list = new ArrayList<Statement>();
        while (token.tokenType != Tokens.X_ENDPARSE) {
            // Empty statements, such as a leading ; or ;;, are skipped.
            if (token.tokenType == SEMICOLON) {
                read();
                continue;
            }
            // A fresh context per statement numbers each statement's parameters from 0, replacing
            // the one reset created.
            compileContext = new CompilerSupport.CompileContext();
            list.add(compileStatement());
            // After a statement only ; or the end of text may follow; SELECT a FROM t x y fails at
            // y, because x was taken as the correlation name.
            if (token.tokenType != SEMICOLON && token.tokenType != Tokens.X_ENDPARSE) {
                throw unexpectedToken();
            }
        }
        return list;
    }

    Statement compileStatement() {
        Statement cs;
        switch (token.tokenType) {
            case Tokens.SELECT :
                cs = compileSelect();
                break;
            case Tokens.INSERT :
                cs = compileInsert();
                break;
            case Tokens.UPDATE :
                cs = compileUpdate();
                break;
            case Tokens.DELETE :
                cs = compileDelete();
                break;
            case Tokens.CREATE :
                cs = compileSchemaStatement();
                break;
            default :
                throw invalidStatement();
        }
        // Each statement gets the whole text given to reset or parseAll, not just its own part,
        // when the text holds several statements.
        cs.setSql(context.sql);
        return cs;
    }

    public SqlException unexpectedToken() {
        // At the end of text the error names no token; otherwise it carries the offending token's
        // text.
        if (token.tokenType == Tokens.X_ENDPARSE) {
            return ErrorFactory.error(ErrorCode.X_42590);
        }
        return ErrorFactory.error(ErrorCode.X_42581, token.tokenString);
    }

    public SqlException invalidStatement() {
        return ErrorFactory.error(ErrorCode.X_42581, token.tokenString);
    }

    void readThis(int type) {
        if (token.tokenType != type) {
            throw unexpectedToken();
        }
        read();
    }

    boolean readIfThis(int type) {
        if (token.tokenType == type) {
            read();
            return true;
        }
        return false;
    }

    boolean isIdentifier() {
        int t = token.tokenType;
        if (t == Tokens.X_IDENTIFIER || t == Tokens.X_DELIMITED_IDENTIFIER) {
            return true;
        }
        // Besides true identifiers, a token counts as a name when its type is below the symbol
        // range, it is not =, its text starts with a letter and it is not a core keyword. This
        // lets non-core keywords name tables and columns.
        return t < ASTERISK && t != Tokens.EQUALS && token.tokenString != null && !token.tokenString.isEmpty()
                && Character.isLetter(token.tokenString.charAt(0)) && !Tokens.isCoreKeyword(t);
    }

    /** a name; of a qualified name (schema.table, table.column) the scanner keeps the last part */
    String readName() {
        if (!isIdentifier()) {
            throw unexpectedToken();
        }
        String name = token.tokenString;
        read();
        return name;
    }

    TableMeta readTable() {
        // Looks the table up by the bare name just read, in the session's context.
        return session.database.schemaManager.getTable(session, readName());
    }

    static String[] columnNames(TableMeta table) {
        String[] names = new String[table.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = table.getColumnAt(i).getName();
        }
        return names;
    }

    // ----- CREATE TABLE

    /** CREATE TABLE name (column type [NOT NULL] [PRIMARY KEY], ... [, PRIMARY KEY (columns)]) */
    public CommandStatement compileSchemaStatement() {
        readThis(Tokens.CREATE);
        readThis(Tokens.TABLE);
        String name = readName();
        readThis(OPENBRACKET);
        List<String> names = new ArrayList<String>();
        List<Collator> types = new ArrayList<Collator>();
        List<Integer> key = new ArrayList<Integer>();
        do {
            // A table-level key may come before, between or after column definitions. A CONSTRAINT
            // name is read and discarded.
            if (token.tokenType == Tokens.PRIMARY || token.tokenType == Tokens.CONSTRAINT) {
                if (readIfThis(Tokens.CONSTRAINT)) {
                    readName();
                }
                readThis(Tokens.PRIMARY);
                readThis(Tokens.KEY);
                readThis(OPENBRACKET);
                do {
                    // A key column must already be in names, which holds only the columns read so
                    // far, so the key clause has to follow the columns it names.
                    int index = names.indexOf(readName());
                    if (index < 0) {
                        throw ErrorFactory.error(ErrorCode.X_42501, token.tokenString);
                    }
                    key.add(Integer.valueOf(index));
                } while (readIfThis(COMMA));
                readThis(CLOSEBRACKET);
                continue;
            }
            names.add(readName());
            types.add(readType());
            while (true) {
                // Column options may come in any order and may repeat; NOT is only accepted when
                // NULL follows.
                if (readIfThis(Tokens.NOT)) {
                    readThis(Tokens.NULL);
                } else if (readIfThis(Tokens.NULL)) {
                    // nullable, the default
                } else if (readIfThis(Tokens.PRIMARY)) {
                    readThis(Tokens.KEY);
                    // Column-level keys add this column's index. Together with a table-level key
                    // the indexes accumulate in reading order.
                    key.add(Integer.valueOf(names.size() - 1));
                } else if (readIfThis(Tokens.UNIQUE)) {
                    // the adapter keeps no unique constraint of its own
                } else {
                    break;
                }
            }
        } while (readIfThis(COMMA));
        readThis(CLOSEBRACKET);
        // Key order is the order read. For example, id INTEGER, name VARCHAR(10), PRIMARY KEY
        // (name, id) gives pk {1, 0}.
        int[] pk = new int[key.size()];
        for (int i = 0; i < pk.length; i++) {
            pk[i] = key.get(i).intValue();
        }
        // The arguments are positional: table name, column names, column types and key indexes, in
        // that order.
        CommandStatement cs = new CommandStatement(context.sql, StatementTypes.CREATE_TABLE,
                new Object[] {name, names.toArray(new String[0]), types.toArray(new Collator[0]), pk});
        // The table is placed by the session's current schema at compile time.
        cs.setSchemaName(session.getCurrentSchema());
        return cs;
    }

    /** a type name with its size: INTEGER, VARCHAR(20), DECIMAL(10,2), DOUBLE PRECISION ... */
    Collator readType() {
        String typeName = token.tokenString;
        read();
        // DOUBLE PRECISION is DOUBLE, CHARACTER VARYING and CHAR VARYING are VARCHAR
        if (readIfThis(Tokens.PRECISION)) {
            typeName = "DOUBLE";
        } else if (readIfThis(Tokens.VARYING)) {
            typeName = "VARCHAR";
        }
        int code = Collator.getSqlTypeCode(typeName);
        // getSqlTypeCode signals an unknown type name with Integer.MIN_VALUE.
        if (code == Integer.MIN_VALUE) {
            throw ErrorFactory.error(ErrorCode.X_42509, typeName);
        }
        long precision = 0;
        int scale = 0;
        if (readIfThis(OPENBRACKET)) {
            // Size and scale must be numeric literal tokens; their values are taken before the
            // token is consumed.
            precision = ((Number) token.tokenValue).longValue();
            read();
            if (readIfThis(COMMA)) {
                scale = ((Number) token.tokenValue).intValue();
                read();
            }
            readThis(CLOSEBRACKET);
        }
        // No size, or a size of 0, gives the type's default form. VARCHAR(20) gives precision 20
        // and scale 0; DECIMAL(10,2) gives precision 10 and scale 2.
        return precision == 0 ? Collator.ofType(code) : Collator.of(code, precision, scale);
    }

    // ----- SELECT

    Statement compileSelect() {
        SelectPlan plan = compileQuerySpecification();
        QueryStatement cs = new QueryStatement(session, plan, compileContext);
        cs.activePlan = plan;
        return cs;
    }

    /** SELECT [DISTINCT] list FROM table [WHERE condition] [ORDER BY items] [LIMIT n] */
    SelectPlan compileQuerySpecification() {
        readThis(Tokens.SELECT);
        boolean distinct = readIfThis(Tokens.DISTINCT);
        // ALL is the default and is accepted and dropped.
        readIfThis(Tokens.ALL);
        List<Expression> select = new ArrayList<Expression>();
        List<String> labels = new ArrayList<String>();
        boolean star = false;
        do {
            if (readIfThis(ASTERISK)) {
                star = true;
                // A * is held as a null placeholder so its columns can be spliced in at its place
                // once the table is known. For example, SELECT a, * over columns x, y gives a, x,
                // y.
                select.add(null);
                labels.add(null);
                continue;
            }
            Expression e = readOr();
            // A plain column keeps its name as its label; any other expression is labelled C plus
            // its 1-based place, so a + 1 as the second item is C2.
            String label = e instanceof ColumnRef ? ((ColumnRef) e).columnName : "C" + (select.size() + 1);
            if (readIfThis(Tokens.AS)) {
                label = readName();
            } else if (isIdentifier()) {
                label = readName();
            }
            select.add(e);
            labels.add(label);
        } while (readIfThis(COMMA));
        readThis(Tokens.FROM);
        String tableName = readName();
        String[] names = MetadataQuery.columnsOf(tableName);
        SelectPlan plan;
        Object node;
        Collator[] systemTypes = null;
        // A system-table name is first looked up among user tables, so a user table of that name
        // takes precedence over the catalog table.
        TableMeta table = names == null ? null : session.database.schemaManager.findTable(session, tableName);
        if (names != null && table == null) {
            // a system table of the catalog
            plan = new SelectPlan(tableName);
            node = plan;
            // Only when no such user table exists is the catalog table used, with column types
            // taken from typesOf.
            systemTypes = MetadataQuery.typesOf(names);
        } else {
            // A name that is not a system-table name goes straight to getTable, since findTable
            // was tried only for system names.
            table = table == null ? session.database.schemaManager.getTable(session, tableName) : table;
            names = columnNames(table);
            CursorInfo tableNode = newTableNode(table);
            plan = new SelectPlan(tableNode, table);
            node = tableNode;
        }
        // a correlation name; LIMIT, FETCH and OFFSET are words a name may also be
        if (isIdentifier() && token.tokenType != LIMIT && token.tokenType != Tokens.FETCH
                && token.tokenType != Tokens.OFFSET) {
            // The correlation name is read and discarded; columns are later resolved by bare name
            // against names.
            readName();
        }
        // Star expansion runs before resolution, so the expanded ColumnRefs are bound exactly like
        // written ones.
        if (star) {
            List<Expression> all = new ArrayList<Expression>();
            List<String> allLabels = new ArrayList<String>();
            for (int i = 0; i < select.size(); i++) {
                if (select.get(i) == null) {
                    for (int c = 0; c < names.length; c++) {
                        ColumnRef column = new ColumnRef(names[c]);
                        all.add(column);
                        allLabels.add(names[c]);
                    }
                } else {
                    all.add(select.get(i));
                    allLabels.add(labels.get(i));
                }
            }
            select = all;
            labels = allLabels;
        }
        plan.distinct = distinct;
        // Fixed before ORDER BY can append hidden columns, so it counts only visible ones, and
        // ORDER BY n is checked against it.
        plan.selectColumnCount = select.size();
        for (Expression e : select) {
            resolve(e, node, names, systemTypes);
        }
        if (readIfThis(Tokens.WHERE)) {
            plan.condition = readOr();
            resolve(plan.condition, node, names, systemTypes);
            // The condition becomes the range's filter only when the plan has a range; it is kept
            // in plan.condition either way.
            if (plan.node != null) {
                plan.node.setFilter(plan.condition);
            }
        }
        if (readIfThis(Tokens.ORDER)) {
            readThis(Tokens.BY);
            List<Integer> indexes = new ArrayList<Integer>();
            List<Boolean> descending = new ArrayList<Boolean>();
            List<Boolean> nullsFirst = new ArrayList<Boolean>();
            do {
                int index;
                if (token.tokenType == Tokens.X_VALUE && token.tokenValue instanceof Integer) {
                    // ORDER BY 2 sorts on the second result column
                    index = ((Integer) token.tokenValue).intValue() - 1;
                    // With three visible columns, ORDER BY 2 gives index 1, while ORDER BY 0
                    // (index -1) and ORDER BY 4 (index 3) both fail.
                    if (index < 0 || index >= plan.selectColumnCount) {
                        throw ErrorFactory.error(ErrorCode.X_42576);
                    }
                    read();
                } else {
                    // Sort items are read at additive level, so a comparison cannot be a sort key.
                    Expression e = readAdditive();
                    // A column whose name matches a label sorts by that result column; SELECT b AS
                    // x ... ORDER BY x uses column 0. Only plain column references are matched, so
                    // a + 1 never matches a label.
                    index = findLabel(labels, e);
                    if (index < 0) {
                        // a column not shown is sorted on as a hidden result column
                        resolve(e, node, names, systemTypes);
                        select.add(e);
                        labels.add(null);
                        index = select.size() - 1;
                    }
                }
                boolean desc = false;
                if (readIfThis(Tokens.DESC)) {
                    desc = true;
                } else {
                    readIfThis(Tokens.ASC);
                }
                // nulls sort first ascending and last descending, unless NULLS says otherwise
                boolean first = !desc;
                if (readIfThis(Tokens.NULLS)) {
                    if (readIfThis(Tokens.FIRST)) {
                        first = true;
                    } else {
                        readThis(Tokens.LAST);
                        first = false;
                    }
                }
                indexes.add(Integer.valueOf(index));
                descending.add(Boolean.valueOf(desc));
                nullsFirst.add(Boolean.valueOf(first));
            } while (readIfThis(COMMA));
            int n = indexes.size();
            int[] ix = new int[n];
            boolean[] ds = new boolean[n];
            boolean[] nf = new boolean[n];
            for (int i = 0; i < n; i++) {
                ix[i] = indexes.get(i).intValue();
                ds[i] = descending.get(i).booleanValue();
                nf[i] = nullsFirst.get(i).booleanValue();
            }
            plan.sortSpec = new SortSpec(ix, ds, nf);
        }
        // LIMIT n and FETCH FIRST or NEXT n ROW or ROWS ONLY set the same limit.
        if (readIfThis(LIMIT)) {
            plan.limit = readCount();
        } else if (readIfThis(Tokens.FETCH)) {
            if (!readIfThis(Tokens.FIRST)) {
                readThis(Tokens.NEXT);
            }
            plan.limit = readCount();
            if (!readIfThis(Tokens.ROWS)) {
                readThis(Tokens.ROW);
            }
            readThis(Tokens.ONLY);
        }
        // The arrays are taken after ORDER BY so they include any hidden sort columns.
        plan.columns = select.toArray(new Expression[select.size()]);
        plan.columnLabels = labels.toArray(new String[labels.size()]);
        if (plan.sortSpec != null) {
            // Sort types come from the columns the sort indexes point at, hidden ones included;
            // this needs plan.columns, set just above.
            plan.sortSpec.types = new Collator[plan.sortSpec.columnCount];
            for (int i = 0; i < plan.sortSpec.columnCount; i++) {
                plan.sortSpec.types[i] = plan.columns[plan.sortSpec.columnIndexes[i]].getDataType();
            }
        }
        return plan;
    }

    private int readCount() {
        // Only an integer literal is accepted as a count; a ? or an expression fails.
        if (token.tokenType != Tokens.X_VALUE || !(token.tokenValue instanceof Integer)) {
            throw unexpectedToken();
        }
        int n = ((Integer) token.tokenValue).intValue();
        read();
        return n;
    }

    /** the result column an ORDER BY item names by its label or column, -1 for none */
    private static int findLabel(List<String> labels, Expression e) {
        if (e instanceof ColumnRef) {
            String name = ((ColumnRef) e).columnName;
            for (int i = 0; i < labels.size(); i++) {
                // The first matching label wins when two result columns share a name; the null
                // check skips hidden columns' null labels.
                if (name != null && name.equals(labels.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The range a statement reads a table through: a TableNode reading an adapter table through
     * the adapter, the table's own range for a table the engine holds.
     */
    CursorInfo newTableNode(TableMeta table) {
        CursorInfo node;
        if (table instanceof BoundTableRef) {
            TableNode tableNode = new TableNode(table, null, null, null, null);
            tableNode.streaming = true;
            node = tableNode;
        } else {
            node = new CursorInfo(table, null, null, null, null);
        }
        // Every column is marked kept, so no column is pruned from the rows the range reads.
        java.util.Arrays.fill(node.keptColumns, true);
        return node;
    }

    private static void resolve(Expression e, Object node, String[] names) {
        e.resolve(node, names);
        e.resolveParameterTypes();
    }

    /** binds the columns; those of a system table take its column types */
    private static void resolve(Expression e, Object node, String[] names, Collator[] types) {
        resolve(e, node, names);
        // For a system table, the columns take typesOf's types after binding, and parameter types
        // are resolved again once those types change.
        if (types != null) {
            setColumnTypes(e, types);
            e.resolveParameterTypes();
        }
    }

    private static void setColumnTypes(Expression e, Collator[] types) {
        if (e instanceof ColumnRef) {
            // columnIndex must already be set by resolve. The walk covers the whole tree, so
            // columns nested inside operators are typed too.
            e.dataType = types[((ColumnRef) e).columnIndex];
        }
        for (Expression child : e.nodes) {
            setColumnTypes(child, types);
        }
    }

    // ----- INSERT, UPDATE, DELETE

    /** INSERT INTO table [(columns)] VALUES (values), ... */
    Statement compileInsert() {
        readThis(Tokens.INSERT);
        readThis(Tokens.INTO);
        TableMeta table = readTable();
        String[] names = columnNames(table);
        int[] columnMap;
        if (readIfThis(OPENBRACKET)) {
            List<Integer> map = new ArrayList<Integer>();
            do {
                // Listed columns may be any subset of the table in any order.
                map.add(Integer.valueOf(findColumn(table, readName())));
            } while (readIfThis(COMMA));
            readThis(CLOSEBRACKET);
            columnMap = new int[map.size()];
            for (int i = 0; i < columnMap.length; i++) {
                columnMap[i] = map.get(i).intValue();
            }
        } else {
            // Without a column list every column is filled in table order; a 3-column table maps
            // 0, 1, 2.
            columnMap = new int[names.length];
            for (int i = 0; i < columnMap.length; i++) {
                columnMap[i] = i;
            }
        }
        readThis(Tokens.VALUES);
        List<Expression[]> rows = new ArrayList<Expression[]>();
        do {
            readThis(OPENBRACKET);
            Expression[] row = new Expression[columnMap.length];
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    readThis(COMMA);
                }
                // Each row must hold exactly as many values as mapped columns: a missing value
                // fails at readThis(COMMA), an extra one at the closing bracket.
                row[i] = readAdditive();
                // A bare ? takes the type of the column it fills.
                typeParameter(row[i], table.getColumnTypes()[columnMap[i]]);
            }
            readThis(CLOSEBRACKET);
            rows.add(row);
        } while (readIfThis(COMMA));
        BaseCommand cs = new BaseCommand(StatementTypes.INSERT, table, session.getCurrentSchema());
        cs.columnMap = columnMap;
        cs.insertRows = rows.toArray(new Expression[rows.size()][]);
        // The compile context is attached last, after every ? of every row has been read into it.
        cs.bindContext(session, compileContext);
        return cs;
    }

    /** UPDATE table SET column = value, ... [WHERE condition] */
    Statement compileUpdate() {
        readThis(Tokens.UPDATE);
        TableMeta table = readTable();
        String[] names = columnNames(table);
        CursorInfo node = newTableNode(table);
        readThis(Tokens.SET);
        List<Integer> map = new ArrayList<Integer>();
        List<Expression> values = new ArrayList<Expression>();
        do {
            // An unknown SET column fails before its value is read.
            int column = findColumn(table, readName());
            readThis(Tokens.EQUALS);
            Expression e = readAdditive();
            // SET values are bound to the same range as WHERE, so they can read the row's current
            // columns, as in SET n = n + 1.
            resolve(e, node, names);
            typeParameter(e, table.getColumnTypes()[column]);
            map.add(Integer.valueOf(column));
            values.add(e);
        } while (readIfThis(COMMA));
        BaseCommand cs = new BaseCommand(StatementTypes.UPDATE_WHERE, table, session.getCurrentSchema());
        cs.node = node;
        cs.columnMap = new int[map.size()];
        for (int i = 0; i < cs.columnMap.length; i++) {
            cs.columnMap[i] = map.get(i).intValue();
        }
        cs.updateExpressions = values.toArray(new Expression[values.size()]);
        if (readIfThis(Tokens.WHERE)) {
            cs.condition = readOr();
            resolve(cs.condition, node, names);
            // The range gets the condition as its filter as well as the command keeping it.
            node.setFilter(cs.condition);
        }
        cs.bindContext(session, compileContext);
        return cs;
    }

    /** DELETE FROM table [WHERE condition] */
    Statement compileDelete() {
        readThis(Tokens.DELETE);
        readThis(Tokens.FROM);
        TableMeta table = readTable();
        String[] names = columnNames(table);
        CursorInfo node = newTableNode(table);
        BaseCommand cs = new BaseCommand(StatementTypes.DELETE_WHERE, table, session.getCurrentSchema());
        cs.node = node;
        if (readIfThis(Tokens.WHERE)) {
            cs.condition = readOr();
            resolve(cs.condition, node, names);
            // Without WHERE neither a condition nor a filter is set.
            node.setFilter(cs.condition);
        }
        cs.bindContext(session, compileContext);
        return cs;
    }

    private static int findColumn(TableMeta table, String name) {
        int index = table.findColumn(name);
        if (index < 0) {
            throw ErrorFactory.error(ErrorCode.X_42501, name);
        }
        return index;
    }

    /** a parameter takes the type of the column or value it meets */
    private static void typeParameter(Expression e, Collator type) {
        // Only a bare ? is typed; a ? inside a larger expression is left untouched here.
        if (e instanceof ParameterSource && type != null) {
            ((ParameterSource) e).setDataType(type);
        }
    }

    // ----- expressions

    Expression readOr() {
        Expression e = readAnd();
        while (readIfThis(Tokens.OR)) {
            // Groups to the left: a OR b OR c becomes (a OR b) OR c. AND binds tighter because
            // each operand comes from readAnd.
            e = new Expression(OpTypes.OR, e, readAnd());
        }
        return e;
    }

    Expression readAnd() {
        Expression e = readNot();
        while (readIfThis(Tokens.AND)) {
            e = new Expression(OpTypes.AND, e, readNot());
        }
        return e;
    }

    Expression readNot() {
        if (readIfThis(Tokens.NOT)) {
            // NOT recurses into itself, so NOT NOT x nests two NOT nodes, and NOT binds tighter
            // than AND.
            return new Expression(OpTypes.NOT, readNot());
        }
        return readPredicate();
    }

    Expression readPredicate() {
        // A predicate holds at most one comparison, so in a = b = c the second = is left unread
        // and the statement fails there.
        Expression left = readAdditive();
        int op;
        switch (token.tokenType) {
            case Tokens.EQUALS :
                op = OpTypes.EQUAL;
                break;
            case NOT_EQUALS :
                op = OpTypes.NOT_EQUAL;
                break;
            case GREATER :
                op = OpTypes.GREATER;
                break;
            case GREATER_EQUALS :
                op = OpTypes.GREATER_EQUAL;
                break;
            case LESS :
                op = OpTypes.SMALLER;
                break;
            case LESS_EQUALS :
                op = OpTypes.SMALLER_EQUAL;
                break;
            case Tokens.IS : {
                read();
                // IS NOT NULL is built as NOT over an IS_NULL node.
                boolean not = readIfThis(Tokens.NOT);
                readThis(Tokens.NULL);
                Expression e = new Expression(OpTypes.IS_NULL, left);
                return not ? new Expression(OpTypes.NOT, e) : e;
            }
            case Tokens.NOT :
            case Tokens.LIKE :
            case Tokens.IN :
            case Tokens.BETWEEN : {
                // A leading NOT here belongs to NOT LIKE, NOT IN or NOT BETWEEN and wraps the
                // whole predicate built below.
                boolean not = readIfThis(Tokens.NOT);
                Expression e;
                if (readIfThis(Tokens.LIKE)) {
                    Expression pattern = readAdditive();
                    // A ? used as a LIKE pattern is typed as text.
                    typeParameter(pattern, Collator.SQL_VARCHAR);
                    e = new Expression(OpTypes.LIKE, left, pattern);
                } else if (readIfThis(Tokens.IN)) {
                    readThis(OPENBRACKET);
                    List<Expression> list = new ArrayList<Expression>();
                    // The tested value is the first node of IN, followed by each listed value: x
                    // IN (1, 2) gives nodes x, 1, 2.
                    list.add(left);
                    do {
                        list.add(readAdditive());
                    } while (readIfThis(COMMA));
                    readThis(CLOSEBRACKET);
                    e = new Expression(OpTypes.IN, list.toArray(new Expression[list.size()]));
                } else {
                    readThis(Tokens.BETWEEN);
                    Expression low = readAdditive();
                    // The AND of BETWEEN is consumed here, before readAnd can take it as a
                    // conjunction.
                    readThis(Tokens.AND);
                    Expression high = readAdditive();
                    // BETWEEN becomes two comparisons sharing the left node: x BETWEEN 1 AND 5
                    // becomes x >= 1 AND x <= 5.
                    e = new Expression(OpTypes.AND, new Expression(OpTypes.GREATER_EQUAL, left, low),
                            new Expression(OpTypes.SMALLER_EQUAL, left, high));
                }
                return not ? new Expression(OpTypes.NOT, e) : e;
            }
            default :
                return left;
        }
        read();
        // The right side is read at additive level, so a = b + 1 compares a with b + 1.
        return new Expression(op, left, readAdditive());
    }

    Expression readAdditive() {
        Expression e = readTerm();
        while (true) {
            if (readIfThis(PLUS)) {
                // Plus, minus and concatenation share one level and group to the left: a - b + c
                // is (a - b) + c.
                e = new Expression(OpTypes.ADD, e, readTerm());
            } else if (readIfThis(Tokens.MINUS)) {
                e = new Expression(OpTypes.SUBTRACT, e, readTerm());
            } else if (readIfThis(CONCAT)) {
                e = new Expression(OpTypes.CONCAT, e, readTerm());
            } else {
                return e;
            }
        }
    }

    Expression readTerm() {
        Expression e = readFactor();
        while (true) {
            if (readIfThis(ASTERISK)) {
                // Multiply and divide bind tighter than the additive operators: a + b * c is a +
                // (b * c).
                e = new Expression(OpTypes.MULTIPLY, e, readFactor());
            } else if (readIfThis(DIVIDE)) {
                e = new Expression(OpTypes.DIVIDE, e, readFactor());
            } else {
                return e;
            }
        }
    }

    Expression readFactor() {
        switch (token.tokenType) {
            case Tokens.MINUS :
                read();
                // Unary minus nests, so - - 3 gives NEGATE(NEGATE(3)).
                return new Expression(OpTypes.NEGATE, readFactor());
            case OPENBRACKET : {
                read();
                Expression e = readOr();
                readThis(CLOSEBRACKET);
                return e;
            }
            case QUESTION : {
                read();
                // Parameters are numbered from 0 in reading order across all clauses of the
                // statement; WHERE a = ? AND b = ? gives 0 and 1.
                ParameterSource p = new ParameterSource(compileContext.parameters.size());
                compileContext.parameters.add(p);
                return p;
            }
            case Tokens.X_VALUE : {
                Object value = token.tokenValue;
                // The literal takes the scanner's type when it has one, otherwise null.
                Collator type = token.dataType == null ? null : new Collator(token.dataType);
                read();
                return new LiteralValue(value, type);
            }
            case Tokens.NULL :
                read();
                // NULL becomes a literal with both value and type null.
                return new LiteralValue(null, null);
            case Tokens.TRUE :
            case Tokens.FALSE : {
                Boolean value = Boolean.valueOf(token.tokenType == Tokens.TRUE);
                read();
                return new LiteralValue(value, new Collator(org.hsqldb.types.Type.SQL_BOOLEAN));
            }
            case Tokens.DATE :
            case Tokens.TIMESTAMP :
            case Tokens.TIME : {
                int kind = token.tokenType;
                String word = token.tokenString;
                read();
                if (token.tokenType != Tokens.X_VALUE || !(token.tokenValue instanceof String)) {
                    // without a quoted value the word is a column name
                    return new ColumnRef(word);
                }
                String text = (String) token.tokenValue;
                read();
                Collator type = new Collator(kind == Tokens.DATE ? org.hsqldb.types.Type.SQL_DATE
                        : kind == Tokens.TIME ? org.hsqldb.types.Type.SQL_TIME
                        : org.hsqldb.types.Type.SQL_TIMESTAMP);
                // The quoted text is converted to the date, time or timestamp type once, while
                // compiling, by Expression.toType.
                return new LiteralValue(Expression.toType(type, text), type);
            }
            default :
                // Any other name-like token is a column reference; anything else ends the
                // expression with an error.
                if (isIdentifier()) {
                    return new ColumnRef(readName());
                }
                throw unexpectedToken();
        }
    }
}
