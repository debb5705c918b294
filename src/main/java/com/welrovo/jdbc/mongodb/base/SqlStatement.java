/*
 * Parses one SQL text into a SqlNode tree and answers questions about it: the statement's type,
 * its WHERE, column and VALUES parts, its parameters, its FROM tables and its key/value condition
 * pairs. Each constructor that takes SQL runs initialize, which tokenizes the text through
 * SqlTokenFactory, rewrites the tree when a connection is set and the text holds '{', classifies
 * it from its normalized rendering and counts its parameters. Every query method then reads root
 * through helper walkers such as SqlNodeFormatter, SqlNodeSearcher, ArgumentCounter and
 * CountNodesCounter. Several answers are cached lazily in fields, so they reflect the tree as it
 * was at first use. For batches, SQL texts are queued with addBatch, and nextBatch swaps each one
 * into this same object and parses it again.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.LongList;
import com.welrovo.jdbc.mongodb.util.UtilStringStream;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SqlStatement {
	private static String footprint = "$Revision$";

	boolean isReadOnly() {
		return readOnly;
	}

	boolean isForwardOnly() {
		return forwardOnly;
	}

	class BatchEntry {
		String sql;
		int flags;
	}

	/**
	 * Bit flags passed in by the caller; parseInternal copies FLAG_FOUR, FLAG_EIGHT and
	 * FLAG_SIXTEEN into the tokenizer flags and derives FLAG_ONE and FLAG_TWO from the text.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_FOUR = 4;
	public static final int FLAG_EIGHT = 8;
	public static final int FLAG_SIXTEEN = 16;

	/**
	 * Statement kinds set by determineStatementType; matches uses them as bit positions (1 <<
	 * type), so each value must stay below 32.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_SELECT = 1;
	public static final int TYPE_CREATE_TABLE = 2;
	public static final int TYPE_CALL = 3;

	public static final int TYPE_INSERT = 4;
	public static final int TYPE_UPDATE = 5;
	public static final int TYPE_DELETE = 6;

	private String sql;
	private boolean multiRow = false;
	private boolean batchMode = false;
	private boolean closed=false;
	NativeExtension connection;
	TokenSplitter splitter;
	private int flags;

	private boolean scrollable = false;
	private boolean readOnly = false;
	private boolean forwardOnly = false;

	private int type;

	private SqlNode root;

	/**
	 * Lists passed to countNodes keep their collector at index 0, where getSubItem, getSubList and
	 * setSubItem read it, so each list must be empty when it is filled.
	 */
	private LongList batchColumns;

	/**
	 * Shared by countColumnItems, getColumnItem and setColumnItem; parseSuffix sets it back to
	 * null, which makes the next getColumnItem count again.
	 */
	private ArgumentCounter argCounter;

	private boolean hasQuestionMark = false;
	private boolean hasParams = false;
	private boolean selectOnly = false;
	/**
	 * Becomes true only after SelectOnlyChecker succeeds, so a failed check is tried again on the
	 * next call.
	 */
	private boolean selectOnlyChecked = false;
	/**
	 * -1 means the count has not been computed yet; getParameterCount stores the real count here.
	 */
	private int paramCount = -1;
	private boolean batchFlag = false;
	/**
	 * Holds BatchEntry objects; batchIndex is the position of the next entry that nextBatch will
	 * load.
	 */
	private LongList batchList;
	private int batchIndex = 0;

	private BaseExceptions exceptions;
	private SqlNode whereNode;
	private SqlNode columnNode;
	private SqlNode selectNode;
	private SqlNode orderNode;
	private LongList selectColumns;
	private int selectColumnCount;
	private LongList valueItems;
	private int valueItemCount;
	private ArgumentCounter paramCache;
	private int paramCacheCount;
	private LongList paramNodes;
	private String valuesCache;
	private LongList conditionPairs;

	/**
	 * Any failure other than SQLException during parsing is wrapped in a new SQLException, so
	 * callers only need to handle SQLException.
	 */
	public SqlStatement(String sql, int flags, boolean scrollable,
			NativeExtension connection, BaseExceptions exceptions)
			throws SQLException {
		try {
			this.sql = sql;
			this.flags = flags;
			this.scrollable = scrollable;
			this.connection = connection;
			this.exceptions = exceptions;
			initialize();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throw new SQLException(e);
		}
	}

	public SqlStatement(String sql, int flags, StatementFlags flagsStruct,
			NativeExtension connection, BaseExceptions exceptions)
			throws SQLException {
		try {
			this.sql = sql;
			this.flags = flags;
			this.scrollable = flagsStruct.scrollable;
			this.readOnly = flagsStruct.readOnly;
			this.forwardOnly = flagsStruct.forwardOnly;
			this.connection = connection;
			this.exceptions = exceptions;
			initialize();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Parses new SQL text with the flags, scroll mode, connection and exception factory taken from
	 * src.
	 */
	public SqlStatement(String sql, SqlStatement src) throws SQLException {
		this.sql = sql;
		this.flags = src.flags;
		this.scrollable = src.scrollable;
		this.connection = src.connection;
		this.exceptions = src.exceptions;
		initialize();
	}

	/**
	 * Parses src's SQL again with different flags; getConditionPairs uses this to get a second
	 * parse with FLAG_FOUR and FLAG_SIXTEEN set.
	 */
	public SqlStatement(SqlStatement src, int flags) throws SQLException {
		this.sql = src.sql;
		this.flags = flags;
		this.scrollable = src.scrollable;
		this.connection = src.connection;
		this.exceptions = src.exceptions;
		initialize();
	}

	/**
	 * Batch holder: no SQL is parsed here and root stays null until nextBatch loads the first
	 * queued entry.
	 */
	public SqlStatement(boolean scrollable, NativeExtension connection,
			BaseExceptions exceptions) throws SQLException {
		this.scrollable = scrollable;
		this.connection = connection;
		this.exceptions = exceptions;
		batchFlag = true;
	}

	public NativeExtension getConnection() {
		return connection;
	}

	public void setConnection(NativeExtension connection) {
		this.connection = connection;
	}

	/**
	 * Walks the whole tree with SqlTreeWalker, which reports problems through the shared exception
	 * factory.
	 */
	public void validate() throws SQLException {
		SqlTreeWalker treeWalker = new SqlTreeWalker();
		treeWalker.setExceptions(exceptions);
		treeWalker.walk(root);
	}

	/**
	 * The order of steps matters: the rewrite changes root before determineStatementType renders
	 * it, and the parameter count is taken from the final tree.
	 */
	void initialize() throws SQLException {
		parseInternal();
		if (connection != null && hasQuestionMark) {
			WhereClauseRewriter converter = new WhereClauseRewriter();
			converter.rewrite(root, connection, exceptions);
		}
		determineStatementType();
		if (hasParams) {
			getParameterCount();
		}
	}

	/**
	 * Loads the entry at batchIndex into sql and flags and runs initialize again, so root and type
	 * describe that entry afterwards.
	 */
	public boolean nextBatch() throws SQLException {
		boolean hasMore = false;
		if (batchList != null && batchIndex < batchList.size()) {
			int batchItemIndex = batchIndex;
			BatchEntry batchEntry = (BatchEntry) batchList.get(batchItemIndex);
			sql = batchEntry.sql;
			flags = batchEntry.flags;
			initialize();
			batchIndex++;
		}
		return hasMore;
	}

	public boolean isBatch() {
		return batchFlag;
	}

	public int getBatchSize() {
		return batchList.size();
	}

	public void addBatch(String sql, int flags) {
		if (batchList == null) {
			batchList = new LongList();
		}
		BatchEntry batchEntry = new BatchEntry();
		batchEntry.sql = sql;
		batchEntry.flags = flags;
		batchList.add(batchEntry);
	}

	public void clearBatch() {
		batchList.setSize(0);
		batchIndex = 0;
	}

	public String getSql() {
		return sql;
	}

	public String getNormalizedSql() throws SQLException {
		try {
			SqlNodeFormatter formatter = new SqlNodeFormatter();
			return formatter.render(root, true, exceptions);
		} catch (SQLException e) {
			throw e;
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * Needs FLAG_FOUR and a NODE_ROOT root. Every statement child must have no child or start with
	 * NODE_UPDATE, and a second statement makes the result false. For example, a root with one
	 * statement whose first child is NODE_UPDATE gives true, and a root with no statement children
	 * also stays true.
	 */
	public boolean hasSingleEntry() {
		boolean singleEntryFlag = false;
		if ((flags & FLAG_FOUR) != 0) {
			if (root.kind == SqlTokenFactory.NODE_ROOT) {
				singleEntryFlag = true;
				SqlNode row = root.getFirstChild();
				int tableCount = 0;
				while (row != null) {
					if (row.kind == SqlTokenFactory.NODE_STATEMENT) {
						tableCount++;
						if (tableCount > 1) {
							singleEntryFlag = false;
							break;
						}
						if (row.getFirstChild() == null
								|| row.getFirstChild().kind == SqlTokenFactory.NODE_UPDATE) {
							singleEntryFlag = true;
						} else {
							singleEntryFlag = false;
							break;
						}
					}
					row = row.getNextSibling();
				}
			}
		}
		return singleEntryFlag;
	}

	/**
	 * FLAG_TWO + FLAG_FOUR is evaluated before the &, so this tests bit 2 or bit 4. In strict mode
	 * any second statement gives false. Otherwise the first statement whose first child is
	 * NODE_QUERY settles the result as true. A multi-row statement is always reported false.
	 */
	public boolean matchesSingleTable(boolean strictMode) {
		boolean singleTableFlag = false;
		if ((flags & FLAG_TWO + FLAG_FOUR) != 0) {
			if (root.kind == SqlTokenFactory.NODE_ROOT) {
				singleTableFlag = true;
				SqlNode row = root.getFirstChild();
				int tableCount = 0;
				while (row != null) {
					if (row.kind == SqlTokenFactory.NODE_STATEMENT) {
						tableCount++;
						if (tableCount > 1) {
							if (strictMode) {
								singleTableFlag = false;
								break;
							}
						}
						if (row.getFirstChild() == null) {
							singleTableFlag = false;
							break;
						} else if (row.getFirstChild().kind == SqlTokenFactory.NODE_QUERY) {
							singleTableFlag = true;
							if (!strictMode) {
								break;
							}
						} else {
							singleTableFlag = false;
							break;
						}
					}
					row = row.getNextSibling();
				}
				if (multiRow) {
					singleTableFlag = false;
				}
			}
		}
		return singleTableFlag;
	}

	/**
	 * True when the first statement's first child is a call escape whose own first child is
	 * NODE_CALL_RETURN or NODE_CALL.
	 */
	private boolean isCallType() {
		boolean rawFlag = false;
		if (root.kind == SqlTokenFactory.NODE_ROOT) {
			SqlNode row = root.getFirstChild();
			if (row.kind == SqlTokenFactory.NODE_STATEMENT) {
				row = row.getFirstChild();
				if (row.kind == SqlTokenFactory.NODE_CALL_ESCAPE) {
					row = row.getFirstChild();
					if (row.kind == SqlTokenFactory.NODE_CALL_RETURN) {
						rawFlag = true;
					}
					if (row.kind == SqlTokenFactory.NODE_CALL) {
						rawFlag = true;
					}
				}
			}
		}
		return rawFlag;
	}

	/**
	 * A rendering failure is swallowed and turned into an empty string.
	 */
	public String getSqlRaw() {
		try {
			SqlNodeFormatter formatter = new SqlNodeFormatter();
			return formatter.render(root, false, exceptions);
		} catch (SQLException e) {
		}
		return "";
	}

	/**
	 * Replaces splitter on each call; getParameterLengths reuses whatever splitter is already
	 * there.
	 */
	public List<String> getFieldNames() {
		try {
			splitter = new TokenSplitter();
			return splitter.splitTokens(root, false, exceptions);
		} catch (SQLException e) {
		}
		return Collections.emptyList();
	}

	public void appendSql(UtilStringStream target, CharsetConverter conv)
			throws SQLException {
		SqlNodeFormatter formatter = new SqlNodeFormatter();
		formatter.renderTo(root, target, conv, exceptions);
	}

	/**
	 * Only a SELECT gets a value here; every other type returns null.
	 */
	public String getTableAlias() throws SQLException {
		String tableName = null;
		if (getType() == TYPE_SELECT) {
			SqlNodeFormatter formatter = new SqlNodeFormatter();
			tableName = formatter.renderEmpty(root, exceptions);
		}
		return tableName;
	}

	void parseSuffix(String nodeType) throws SQLException {
		argCounter = new ArgumentCounter();
		argCounter.collectArgumentsWith(root, nodeType, exceptions);
		argCounter = null;
	}

	void setWhereNode(SqlNode whereClause) {
		whereNode = whereClause;
	}

	/**
	 * whereNode must already have been set through setWhereNode.
	 */
	void appendWhereNode(SqlNode whereClause) {
		whereNode.addChild(whereClause);
	}

	void setSelectNode(SqlNode selectClause) {
		selectNode = selectClause;
	}

	void setColumnNode(SqlNode columnList) {
		columnNode = columnList;
	}

	void setOrderNode(SqlNode orderByNode) {
		orderNode = orderByNode;
	}

	/**
	 * Returns null when there is no WHERE node or rendering fails; otherwise returns the rendering
	 * with surrounding blanks trimmed.
	 */
	public String getWhereClause() {
		String result = null;
		try {
			if (whereNode != null) {
				SqlNodeFormatter formatter = new SqlNodeFormatter();
				result = formatter.render(whereNode, false, exceptions);
			}
		} catch (SQLException e) {
		}
		if (result != null) {
			result = result.trim();
		}
		return result;
	}

	/**
	 * Only for an INSERT with a select node. The column groups under columnNode are counted once
	 * and cached in selectColumns. With no columns it returns "*"; otherwise it joins the groups
	 * with bare commas, so columns a and b become "a,b".
	 */
	public String getSelectColumns() {
		try {
			if (type == SqlStatement.TYPE_INSERT && selectNode != null) {
				if (selectColumns == null) {
					selectColumns = new LongList();
					selectColumnCount = this.countNodes(columnNode,
							selectColumns);
				}
				if (selectColumnCount == 0) {
					return "*";
				}
				String result = null;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < selectColumnCount; i++) {
					LongList columnItems = getSubItem(selectColumns, i);
					String columnName = joinUntil(columnItems, null);
					sb.append(columnName);
					if (i != selectColumnCount - 1)
						sb.append(',');
				}
				result = sb.toString();
				return result;
			}
		} catch (SQLException e) {
		}
		return null;
	}

	/**
	 * colIndex is 1-based: it reads group colIndex - 1 from the cached valueItems. An index above
	 * the group count gives null.
	 */
	public String getSelectColumn(int colIndex) {
		try {
			if (type == SqlStatement.TYPE_INSERT && selectNode != null) {
				if (valueItems == null) {
					valueItems = new LongList();
					valueItemCount = this.countNodes(selectNode, valueItems);
				}
				if (colIndex > valueItemCount) {
					return null;
				}
				String result = null;
				LongList argumentItems = getSubItem(valueItems, colIndex - 1);
				String columnName = joinUntil(argumentItems, null);
				result = columnName;
				return result;
			}
		} catch (SQLException e) {
		}
		return null;
	}

	/**
	 * Builds "(v1,v2,...)" from getSelectColumn(1..n), each trimmed, and caches the result; for
	 * three value groups 1, 'x' and ? it yields "(1,'x',?)". Returns null when the statement is
	 * not an INSERT or has no value groups.
	 */
	public String getValuesClause() {
		if (type == SqlStatement.TYPE_INSERT) {
			if (valuesCache != null) {
				return valuesCache;
			}
			if (selectNode != null) {
				int colCount = getColumnCount();
				if (colCount > 0) {
					StringBuilder sb = new StringBuilder("(");
					for (int i = 1; i < colCount; i++) {
						String colValue = getSelectColumn(i).trim();
						sb.append(colValue + ',');
					}
					String colValue = getSelectColumn(colCount).trim();
					sb.append(colValue + ')');
					valuesCache = sb.toString();
					return valuesCache;
				}
			}
		}
		return null;
	}

	// Finds the column that the paramIndex-th placeholder (node type 1018) is bound to
	public String getParameterText(int paramIndex) {
		// For an UPDATE, the argument groups of orderNode are counted once into paramCache. The
		// method then looks for the paramIndex-th group that holds a node of kind 1018 and returns
		// that group's text up to the "=" token.
		try {
			if (type == SqlStatement.TYPE_UPDATE) {
				if (orderNode != null) {
					if (paramCache == null) {
						paramCache = new ArgumentCounter();
						paramCacheCount = paramCache.countArguments(orderNode,
								exceptions);
					}
				}
				if (paramIndex > paramCacheCount) {
					return null;
				}
				LongList paramTokens = null;
				LongList temp;
				int count;
				int num = 0;
				count = 0;
				// If groups 0 and 2 hold kind 1018, paramIndex 2 stops after num reaches 3, and
				// paramTokens is group 2.
				while (count < paramIndex && num < paramCacheCount) {
					temp = paramCache.getTokens(num);
					if (containsType(temp, 1018)) {
						count++;
					}
					num++;
					if (count >= paramIndex) {
						paramTokens = temp;
					} else {
						temp = null;
					}
				}
				String paramValue = null;
				if (paramTokens != null) {
					paramValue = joinUntil(paramTokens, "=");
				}
				return paramValue;
			} else if (type == SqlStatement.TYPE_INSERT && selectNode != null) {
				if (selectColumns == null) {
					selectColumns = new LongList();
					selectColumnCount = this.countNodes(columnNode,
							selectColumns);
				}
				if (valueItems == null) {
					valueItems = new LongList();
					valueItemCount = this.countNodes(selectNode, valueItems);
				}
				LongList paramTokens = null;
				LongList argumentItems;
				int i = 0;
				int count = 0;
				// With paramIndex above the number of value groups the loop is skipped, i stays 0
				// and the method returns null.
				if (paramIndex <= valueItemCount) {
					while (count < paramIndex) {

						argumentItems = getSubItem(valueItems, i++);
						if (argumentItems == null)
							return null;
						if (containsType(argumentItems, 1018)) {
							count++;
						}
					}
				}
				if (i == 0) {
					return null;
				}
				if (i > selectColumnCount) {
					return Integer.toString(i);
				}
				paramTokens = getSubItem(selectColumns, i - 1);
				return joinUntil(paramTokens, null);
			}
		} catch (SQLException e) {
		}
		return null;
	}

	/**
	 * hasParams records a '?' in the text and hasQuestionMark records a '{'. Both choose tokenizer
	 * flags: FLAG_ONE for '?', and FLAG_TWO for '{' only when the caller passed FLAG_FOUR or
	 * FLAG_TWO. For example, caller flags FLAG_TWO with text "{call p}" give tokenFlags FLAG_TWO.
	 */
	private void parseInternal() throws SQLException {
		SqlNode root = null;
		int tokenFlags = 0;
		hasParams = hasQuestionMarkChar();
		hasQuestionMark = hasCurlyBrace();
		if ((flags & FLAG_FOUR) != 0) {
			tokenFlags |= FLAG_FOUR;
		}
		if ((flags & FLAG_EIGHT) != 0) {
			tokenFlags |= FLAG_EIGHT;
		}
		if ((flags & FLAG_SIXTEEN) != 0) {
			tokenFlags |= FLAG_SIXTEEN;
		}
		if (hasParams) {
			tokenFlags |= FLAG_ONE;
			paramNodes = new LongList();
		}
		if (hasQuestionMark) {
			if ((flags & FLAG_FOUR) != 0 || (flags & FLAG_TWO) != 0) {
				tokenFlags |= FLAG_TWO;
			}
		}
		SqlTokenFactory factory = new SqlTokenFactory(connection, tokenFlags,
				scrollable);
		// build receives this statement before tokenize runs over the text, with '"' passed as the
		// quote character.
		factory.build(this, exceptions);
		root = factory.tokenize(sql, '"');
		// The tokenizer can set hasQuestionMark even when the text has no '{', which makes
		// initialize run the rewrite as well.
		if (factory.containsQuestionMark) {
			hasQuestionMark = true;
		}
		this.root = root;
		// Condition pairs found during tokenizing are kept; getConditionPairs parses again only
		// when none were kept.
		this.conditionPairs = factory.conditionPairs;
	}

	/**
	 * A failed check is not cached; the previous value, false at first, is returned and the check
	 * runs again next time.
	 */
	public boolean isSelectOnly() {
		if (!selectOnlyChecked) {
			try {
				SelectOnlyChecker checker = new SelectOnlyChecker();
				selectOnly = checker.check(root, exceptions);
				selectOnlyChecked = true;
			} catch (SQLException e) {
			}
		}
		return selectOnly;
	}

	/**
	 * Collects the literal nodes once into paramNodes and caches their number; without a '?' in
	 * the text the count is 0. A failure returns 0 and leaves the cache at -1.
	 */
	public int getParameterCount() {
		try {
			if (paramCount == -1) {
				if (hasParams) {
					paramNodes = new LongList();
					LiteralCollector collector = new LiteralCollector();
					paramNodes = collector.collectTokens(root, exceptions);
					paramCount = paramNodes == null ? 0 : paramNodes.size();
				} else {
					paramCount = 0;
				}
			}
			return paramCount;
		} catch (SQLException e) {
		}
		return 0;
	}

	public List<Integer> getParameterLengths() {
		try {
			if (hasParams) {
				if (splitter == null)
					splitter = new TokenSplitter();
				return splitter.getCounts(root, exceptions);
			}
		} catch (SQLException e) {
		}
		return Collections.emptyList();
	}

	/**
	 * Splits the flat 1-based values of batchValues into one RowBuffer per group, numbering each
	 * group's values from 1 again. For example, lengths [2, 0, 1] give buffers holding values 1–2,
	 * then null for the empty group, then value 3.
	 */
	public List<LongList> getParameterBatches(RowBuffer batchValues) {
		try {
			if (hasParams) {
				List<LongList> batchList = new ArrayList<LongList>();
				List<Integer> parameterLengths = this.getParameterLengths();
				int paramIndex = 1;
				for (int i = 0; i < parameterLengths.size(); i++) {
					LongList batch = null;
					if (parameterLengths.get(i) > 0) {
						batch = new LongList();
						RowBuffer buffer = new RowBuffer(
								parameterLengths.get(i), exceptions,
								batchValues.rowData);
						for (int j = 1; j <= parameterLengths.get(i); j++) {
							buffer.setValue(j, 1,
									batchValues.getValue(paramIndex++, 1));
						}
						batch.add(buffer);
					}
					batchList.add(batch);
				}
				return batchList;
			}
		} catch (SQLException e) {
		}
		return Collections.emptyList();
	}

	/**
	 * Counts the value groups under selectNode once and caches them in valueItems, which
	 * getSelectColumn and getParameterText reuse.
	 */
	public int getColumnCount() {
		try {
			if (type == SqlStatement.TYPE_INSERT && selectNode != null) {
				if (valueItems == null) {
					valueItems = new LongList();
					valueItemCount = this.countNodes(selectNode, valueItems);
				}
				return valueItemCount;
			}
		} catch (SQLException e) {
		}
		return 0;
	}

	/**
	 * Counts the NODE_STATEMENT children directly under root.
	 */
	public int getValueCount() {
		int result = 0;
		SqlNode row = root.getFirstChild();
		while (row != null) {
			if (row.kind == SqlTokenFactory.NODE_STATEMENT) {
				result++;
			}
			row = row.getNextSibling();
		}
		return result;
	}

	/**
	 * Overwrites the value of a collected parameter node, so later renderings of root show
	 * paramValue. Nothing happens until paramNodes exists.
	 */
	public void setParameter(int paramIndex, String paramValue) {
		if (paramNodes != null) {
			SqlNode node = (SqlNode) paramNodes.get(paramIndex);
			node.value = paramValue;
		}
	}

	/**
	 * Skips the space nodes after the parameter node and returns the value of the first node that
	 * is not a space, or null when none follows.
	 */
	public String getParameterValue(int paramIndex) {
		String paramValue = null;
		if (paramCount > 0) {
			SqlNode node = (SqlNode) paramNodes.get(paramIndex);
			node = node.getNextValue();
			while (node != null && node.kind == SqlNode.kindSpace) {
				node = node.getNextValue();
			}
			if (node != null)
				paramValue = node.value;
		}
		return paramValue;
	}

	/**
	 * Classification compares the whole lowercased normalized rendering against fixed words:
	 * "select", "with", "xquery" and "values" mean SELECT, "create table" means CREATE_TABLE, and
	 * "insert" or "from" means INSERT. The return value is true only for SELECT and CALL.
	 */
	public boolean determineStatementType() throws SQLException {
		boolean selectFlag = false;
		type = SqlStatement.TYPE_OTHER;
		if (isCallType()) {
			type = SqlStatement.TYPE_CALL;
			selectFlag = true;
		} else {
			selectFlag = false;
			String normalizedSql = getNormalizedSql().toLowerCase();
			if (normalizedSql.equals("select")
					|| normalizedSql.equals("with")
					|| normalizedSql.equals("xquery")
					|| normalizedSql.equals("values")) {
				type = SqlStatement.TYPE_SELECT;
				selectFlag = true;
			} else if (normalizedSql.equals("create table")) {
				type = SqlStatement.TYPE_CREATE_TABLE;
			} else if (normalizedSql.equals("insert")
					|| normalizedSql.equals("from")) {
				type = SqlStatement.TYPE_INSERT;
			} else if (normalizedSql.equals("update")) {
				type = SqlStatement.TYPE_UPDATE;
			} else if (normalizedSql.equals("delete")) {
				type = SqlStatement.TYPE_DELETE;
			}
		}
		return selectFlag;
	}

	/**
	 * Only a CREATE TABLE is counted, and any other type gives -1. It rebuilds batchColumns over
	 * the whole tree, which getBatchRow and setBatchValue need before they can do anything.
	 */
	public int countBatchColumns() {
		int result = -1;
		if (getType() != SqlStatement.TYPE_CREATE_TABLE) {
			return result;
		}
		try {
			batchColumns = new LongList();
			return countNodes(root, batchColumns);
		} catch (SQLException e) {
		}
		return 0;
	}

	public LongList getBatchRow(int rowIndex) {
		try {
			if (batchColumns == null) {
				return null;
			}
			return getSubList(batchColumns, rowIndex);
		} catch (SQLException e) {
		}
		return null;
	}

	public void setBatchValue(int columnIndex, String columnValue) {
		try {
			if (batchColumns != null) {
				setSubItem(batchColumns, columnIndex, columnValue);
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Adds a new CountNodesCounter to the end of nodeCountList and returns its group count for the
	 * given subtree.
	 */
	public int countNodes(SqlNode root, LongList nodeCountList)
			throws SQLException {
		CountNodesCounter extractor = new CountNodesCounter();
		nodeCountList.add(extractor);
		return extractor.countGroups(root, exceptions);
	}

	public int countAll(LongList nodeCountList) throws SQLException {
		return countNodes(root, nodeCountList);
	}

	public LongList getSubList(LongList stringList, int listNo)
			throws SQLException {
		ArgumentTokenCollector at = (ArgumentTokenCollector) stringList.get(0);
		return at.getTokenValues(listNo);
	}

	public LongList getSubItem(LongList stringList, int itemNo)
			throws SQLException {
		ArgumentTokenCollector at = (ArgumentTokenCollector) stringList.get(0);
		return at.getTokens(itemNo);
	}

	/**
	 * Appends a space to the value before it replaces the argument in the tree.
	 */
	public void setSubItem(LongList stringList, int itemNo, String value)
			throws SQLException {
		ArgumentTokenCollector at = (ArgumentTokenCollector) stringList.get(0);
		at.replaceArgument(itemNo, value + ' ', exceptions);
	}

	/**
	 * Joins each column item's tokens with no separator and puts ", " between items. A non-SELECT
	 * gives an empty string, because countColumnItems returns -1.
	 */
	public String getSelectList() {
		StringBuilder sb = new StringBuilder();
		try {
			int itemCount = countColumnItems();
			for (int i = 0; i < itemCount; i++) {
				LongList children = getColumnItem(i);
				int childCount = children.size();
				for (int j = 0; j < childCount; j++) {
					sb.append((String) children.get(j));
				}
				if (i < itemCount - 1) {
					sb.append(", ");
				}
			}
		} catch (SQLException e) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Renders the first node of kind 1050 in a SELECT; any failure gives null.
	 */
	protected String getTableHint() {
		String result = null;
		SqlNodeFormatter formatter = null;
		if (getType() == SqlStatement.TYPE_SELECT) {
			SqlNodeSearcher searcher = new SqlNodeSearcher();
			try {
				SqlNode node = searcher.find(root, 1050, exceptions);
				if (node != null) {
					formatter = new SqlNodeFormatter();
					result = formatter.render(node, false, exceptions);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Each call builds a new ArgumentCounter and replaces argCounter, so later getColumnItem calls
	 * read this count.
	 */
	public int countColumnItems() throws SQLException {
		if (getType() != SqlStatement.TYPE_SELECT) {
			return -1;
		}
		argCounter = new ArgumentCounter();
		return argCounter.countArguments(root, exceptions);
	}

	/**
	 * Counts only when no counter exists yet; otherwise it reads the counter from the last count.
	 */
	public LongList getColumnItem(int itemNo) throws SQLException {
		if (argCounter == null && countColumnItems() == -1)
			return null;
		return argCounter.getTokenValues(itemNo);
	}

	public void setColumnItem(int itemNo, String value) throws SQLException {
		if (argCounter == null && countColumnItems() == -1)
			return;
		argCounter.replaceArgument(itemNo, value + ' ', exceptions);
	}

	/**
	 * Every element is cast to String, so nodeList must hold token strings, not nodes.
	 */
	public boolean containsIgnoreCase(LongList nodeList, String value) {
		int listSize = nodeList.size();
		for (int i = 0; i < listSize; i++) {
			String child = (String) nodeList.get(i);
			if (value.equalsIgnoreCase(child)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsType(LongList nodeList, int type) {
		int listSize = nodeList.size();
		for (int i = 0; i < listSize; i++) {
			SqlNode child = (SqlNode) nodeList.get(i);
			if (type == child.kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Concatenates the non-null node values and stops before the first value equal to token; a
	 * null token joins them all.
	 */
	public String joinUntil(LongList nodeList, String token) {
		StringBuilder sb = new StringBuilder();
		int listSize = nodeList.size();
		for (int i = 0; i < listSize; i++) {
			SqlNode child = (SqlNode) nodeList.get(i);
			if (child.value != null) {
				if ((token != null) && token.equals(child.value))
					break;
				sb.append(child.value);
			}
		}
		return sb.toString();
	}

	// Joins the FROM clause tokens into a single table reference; null when a top-level comma lists several tables
	public String buildText(boolean appendTables, BaseConnection conn)
			throws SQLException {
		String result = null;
		if (this.getType() == TYPE_SELECT) {
			FromClauseTableCollector extractor = new FromClauseTableCollector();
			extractor.scan(root, exceptions);
			int tablesInFromClause = extractor.getTableCount();
			if (tablesInFromClause > 0) {
				result = "";
				boolean touched = true;
				boolean appendToPrev = true;
				boolean listInParens = false;
				for (int i = 0; i < tablesInFromClause; i++) {
					String tbl = extractor.getTableName(i);
					char ch = tbl.charAt(0);
					// An even-indexed token that starts with '.' or ':' moves, for the rest of the
					// loop, the parity at which the next word counts as following the name.
					if (i % 2 == 0 && (ch == '.' || ch == ':')) {
						appendToPrev = false;
					}
					if (i % 2 == (appendToPrev ? 1 : 0) && ch != '.'
							&& ch != ':') {
						if (appendTables)
							result += " ";
						else
							touched = false;
					}
					if (i > 0 && ch == '(') {
						listInParens = true;
					} else if (ch == ')')
						listInParens = false;
					// A comma outside parentheses, as in "a", ",", "b", sets the result to null
					// and ends the loop.
					if (!listInParens && ch == ',') {
						result = null;
						break;
					}
					if (touched) {
						if (result.length() > 0
								&& ".: (,".indexOf(result.charAt(result
										.length() - 1)) < 0
								&& ".: ),".indexOf(ch) < 0) {
							result += " ";
						}
						result += tbl;
					}
				}
			}
		}
		// In convert mode 1 the identifier case of the result is adjusted by QualifiedName.
		if (conn.convertMode == 1) {
			return QualifiedName.applyIdentifierCase(result, conn);
		}
		return result;
	}

	/**
	 * Passes false, so only the table name is kept and the first following word ends the text.
	 */
	public String getSqlForConnection(BaseConnection conn) throws SQLException {
		return buildText(false, conn);
	}

	/**
	 * Searches only SELECT trees; other types and search failures give false.
	 */
	protected boolean hasNode(int nodeType) {
		boolean result = false;
		SqlNodeFormatter formatter = null;
		if (getType() == SqlStatement.TYPE_SELECT) {
			SqlNodeSearcher searcher = new SqlNodeSearcher();
			try {
				SqlNode node = searcher.find(root, nodeType, exceptions);
				if (node != null) {
					result = true;
				}
			} catch (SQLException e) {
			}
		}
		return result;
	}

	public boolean isClosed() {
		return closed;
	}

	void setClosed(boolean closedFlag) {
		closed = closedFlag;
	}

	public boolean isMultiRow() {
		return multiRow;
	}

	public boolean isBatchMode() {
		return batchMode;
	}

	public void setBatchMode(boolean flag) {
		batchMode = flag;
	}

	void setMultiRowFlag(boolean multiRowFlag) {
		multiRow = multiRowFlag;
	}

	public boolean hasOffset() {
		return this.hasNode(1010);
	}

	/**
	 * For SELECT, UPDATE and DELETE it needs a node of kind 1009 that has a child. For OTHER and
	 * INSERT it is a plain substring test on the lowercased SQL text, with no look at the tree.
	 */
	public boolean hasWhereClause() {
		boolean result = false;
		switch (this.getType()) {
		case TYPE_SELECT:
		case TYPE_UPDATE:
		case TYPE_DELETE:
			SqlNodeSearcher searcher = new SqlNodeSearcher();
			try {
				SqlNode node = searcher.find(root, 1009, exceptions);
				if (node != null && node.firstChild != null) {
					result = true;
				}
			} catch (SQLException e) {
			}
			break;
		case TYPE_OTHER:
		case TYPE_INSERT:
			result = sql.toLowerCase().indexOf("where") != -1;
			break;
		case TYPE_CREATE_TABLE:
		case TYPE_CALL:
			result = false;
			break;
		}
		return result;
	}

	public boolean hasOrderBy() {
		return this.hasNode(1013);
	}

	public boolean hasLimit() {
		return this.hasNode(1011);
	}

	public boolean hasGroupBy() {
		return this.hasNode(1012);
	}

	/**
	 * Also true when any item holds a "?" token, but only if keywords has at least one entry; an
	 * empty array always gives false.
	 */
	public boolean containsAnyKeyword(String[] keywords) throws SQLException {
		if (keywords == null) {
			return false;
		}
		int itemCount = countColumnItems();
		for (int i = 0; i < itemCount; i++) {
			LongList children = getColumnItem(i);
			for (int j = 0; j < keywords.length; j++) {
				if (containsIgnoreCase(children, keywords[j])
						|| containsIgnoreCase(children, "?")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a select item calls an aggregate function (COUNT, SUM, AVG, MIN, MAX). */
	public boolean hasAggregate() throws SQLException {
		int itemCount = countColumnItems();
		for (int i = 0; i < itemCount; i++) {
			LongList tokens = getColumnItem(i);
			// Stops one token early so that tokens.get(j + 1) stays in range; tokens "count", "(",
			// "*", ")" match at j = 0.
			for (int j = 0; j + 1 < tokens.size(); j++) {
				String word = (String) tokens.get(j);
				if ("(".equals(tokens.get(j + 1))
						&& ("count".equalsIgnoreCase(word) || "sum".equalsIgnoreCase(word)
								|| "avg".equalsIgnoreCase(word) || "min".equalsIgnoreCase(word)
								|| "max".equalsIgnoreCase(word))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the FROM clause of the query holds a JOIN. */
	public boolean hasJoin() throws SQLException {
		if (getType() != TYPE_SELECT) {
			return false;
		}
		// Compares each FROM token against "join", ignoring case.
		FromClauseTableCollector extractor = new FromClauseTableCollector();
		extractor.scan(root, exceptions);
		for (int i = 0; i < extractor.getTableCount(); i++) {
			if ("join".equalsIgnoreCase(extractor.getTableName(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the rows of the query are picked by key = value conditions of its WHERE clause, so
	 * reading them whole with their keys costs no more than reading the keys first.
	 */
	public boolean hasIdFilter() {
		// May parse the SQL a second time through getConditionPairs.
		return getConditionPairs() != null;
	}

	/** Whether the statement's type (TYPE_...) is one of the types set as bits (1 << type) in the mask. */
	public boolean matches(int typeMask) {
		// For example, the mask (1 << TYPE_INSERT) | (1 << TYPE_UPDATE) is 48, and an UPDATE (5)
		// gives 48 & 32, which is nonzero, so the result is true.
		return (typeMask & (1 << getType())) != 0;
	}

	public boolean isDistinct() throws SQLException {
		// Looks only at the first select item for a DISTINCT token.
		if (countColumnItems() > 0)
			if (containsIgnoreCase(getColumnItem(0), "DISTINCT")) {
				return true;
			}
		return false;
	}

	private boolean hasQuestionMarkChar() {
		return sql.indexOf('?') == -1 ? false : true;
	}

	private boolean hasCurlyBrace() {
		return sql.indexOf('{') == -1 ? false : true;
	}

	public LongList getColumnHints() {
		return new ConditionSqlCollector().collectConditionSql(root, exceptions);
	}

	/**
	 * For a SELECT, when no pairs are stored, parses a copy with FLAG_FOUR + FLAG_SIXTEEN and
	 * keeps its pairs. Each pair becomes a QualifiedName whose parts are the key node's children
	 * and whose alias is the value node's value. A missing or empty list gives null.
	 */
	public LongList getConditionPairs() {
		try {
			if (getType() != TYPE_SELECT) {
				return null;
			}
			if (conditionPairs == null) {
				SqlStatement sqlStatement = new SqlStatement(this,
						FLAG_FOUR + FLAG_SIXTEEN);
				conditionPairs = sqlStatement.conditionPairs;
			}
			if (conditionPairs == null || conditionPairs.size() <= 0) {
				return null;
			}
			LongList results = new LongList();
			int count = conditionPairs.size();
			for (int i = 0; i < count; i++) {
				SqlNode node;
				QualifiedName pair = new QualifiedName();
				// each entry holds the key node at [0] and the value node at [1]
				SqlNode keyStart = (SqlNode) ((Object[]) conditionPairs
						.get(i))[0];
				for (node = keyStart.firstChild; node != null; node = node.nextSibling) {
					pair.addPart(node.value);
				}
				node = (SqlNode) ((Object[]) conditionPairs.get(i))[1];
				if (node != null) {
					pair.setAlias(node.value);
				}
				results.add(pair);
			}
			return results;
		} catch (SQLException sqle) {
			return null;
		}
	}

	/**
	 * Builds one SelectItem per select item; a non-SELECT, zero items or a failure gives null.
	 */
	public SelectItem[] getColumnInfos() {
		try {
			if (getType() != TYPE_SELECT) {
				return null;
			}
			int columnCount = countColumnItems();
			if (columnCount <= 0) {
				return null;
			}
			SelectItem[] results = new SelectItem[columnCount];
			for (int i = 0; i < columnCount; i++) {
				LongList children = getColumnItem(i);
				results[i] = new SelectItem(children);
			}
			return results;
		} catch (SQLException sqle) {
			return null;
		}
	}

	/**
	 * True for SELECT, INSERT, UPDATE, DELETE and CALL; false for OTHER and CREATE_TABLE.
	 */
	public boolean isDataStatement() {
		boolean result = false;
		switch (this.type) {
		case TYPE_SELECT:
		case TYPE_INSERT:
		case TYPE_UPDATE:
		case TYPE_DELETE:
		case TYPE_CALL:
			result = true;
			break;
		case TYPE_OTHER:
		case TYPE_CREATE_TABLE:
			break;
		}
		return result;
	}

	/**
	 * Holds the scroll, read-only and forward-only settings that the second constructor copies
	 * into the statement.
	 */
	public static class StatementFlags {
		boolean scrollable;
		boolean readOnly;
		boolean forwardOnly;

		public StatementFlags(boolean scrollable, boolean readOnly,
				boolean forwardOnly) {
			this.scrollable = scrollable;
			this.readOnly = readOnly;
			this.forwardOnly = forwardOnly;
		}
	}
}
