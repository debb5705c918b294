package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.sql.SelectPlan;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SortSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.ContextImpl;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.BooleanType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.BytesType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.DecimalType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.DoubleType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.IntPairType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.IntegerType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.LongIntPairType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.LongType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.StringType;
import com.welrovo.jdbc.mongodb.util.TempFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

// 支持在磁盘上对超出可用内存的大型结果进行外部排序的导航器。
public class ExternalSortNavigator extends BaseNavigator {

	private static final int INITIAL_CAPACITY = 2; // 初始测量缓冲区大小

	private final int columnCount; // columns in each row
	private final int offset; // 排除的行数
	private final int limit; // 最大返回行数
	private final int maxRows; // 收集的最大行数
	private final Object[][] emptyBuffer; // 缓冲区空闲区域
	private final Object[][] spareBuffer; // 空缓冲区堆栈的备用元素
	private final BaseType[] codecs; // 数据类型编码器
	private File spillFile; // 存储保存结果内容的文件
	private Object[][] rows; // 收集的结果
	private int rowCount; // 缓冲区中的总行数

	private int cursor; // 缓冲区读取游标
	private Stack<Object[][]> bufferStack; // 延迟合并结果缓冲区堆栈
	private Object[] currentRow; // 游标上的当前行
	private BufferedInputStream spillStream; // 正在读取缓冲区流
	private Object[] peekRow; // 从溢出文件预读的行
	private boolean exhausted; // 溢出流已读完

	private long maxBytes; // 允许的最大获取字节数
	private long bytesUsed; // 当前使用的字节数
	private int maxRowsInMemory; // 缓存行的最大数目
	private int inMemoryCount; // 内存中的行数
	private int returnedCount; // 返回的行数
	private boolean duplicate; // duplicate row flag

	private boolean[] descending; // pre-sort modifiers
	private boolean[] nullsFirst; // pre-sort modifiers
	private int[] sortColumns; // 排序中使用的列
	private int sortColumnCount; // 排序的列数
	private boolean distinct; // 在扫描结果中删除重复项
	private int spilledCount; // temporary spill count
	public boolean skipInitialRows; // 首次读取时跳过偏移量行

	/**
	 * 创建新的外部排序导航器。
	 * 
	 * @param session
	 *            Read/Write session
	 * @param plan
	 *            查询计划
	 * @param bounds
	 *            偏移量和返回的最大行数
	 */
	public ExternalSortNavigator(Session session, SelectPlan plan, int[] bounds) {
		super(session, plan);
		skipInitialRows = true;
		distinct = plan.distinct || plan.distinctRows;
		offset = bounds[0];
		limit = bounds[1];
		// Adding in long arithmetic avoids int overflow. For example, offset 10 with limit
		// Integer.MAX_VALUE is capped at Integer.MAX_VALUE.
		maxRows = (int) Math.min((long) limit + offset, Integer.MAX_VALUE);

		// 取得排序规范；未指定时使用上下文中计划的排序规范，并以自然顺序补全
		sortColumnCount = plan.sortSpec.getColumnCount();
		if (0 == sortColumnCount) {
			// 指定用于排序的默认列。它们按以下优先顺序组装：
			// from ( context plan sort spec, natural order )
			SortSpec sort = null;
			if (null != ((ContextImpl) session.state.context).activePlan) {
				sort = ((ContextImpl) session.state.context).activePlan.sortSpec;
			}
			// The context plan's sort columns come first and every other select column follows in
			// natural order. For example, with 3 select columns and a context spec of [2], the
			// result is [2, 0, 1] and sortColumnCount is 3. Appended columns keep descending and
			// nullsFirst false.
			if ((!session.isInheritFlag() && null != sort && 0 < sort.columnCount)) {
				sortColumnCount = plan.selectColumnCount;
				int sortSpec = sort.columnCount;
				sortColumns = new int[sortColumnCount + sortSpec];
				descending = new boolean[sortColumnCount + sortSpec];
				nullsFirst = new boolean[sortColumnCount + sortSpec];

				// aliased ordering
				boolean excluded[] = new boolean[sortColumnCount];
				for (int i = 0; i < sortSpec; i++) {
					// Only indexes inside the select list can be excluded. An index outside it is
					// still sorted on but excludes nothing.
					if (sort.columnIndexes[i] < sortColumnCount)
						excluded[sort.columnIndexes[i]] = true;
					sortColumns[i] = sort.columnIndexes[i];
					descending[i] = sort.descending[i];
					nullsFirst[i] = sort.nullsFirst[i];
				}

				// use natural order to complete sorting spec
				for (int i = 0; i < sortColumnCount; i++)
					if (!excluded[i])
						sortColumns[sortSpec++] = i;
				sortColumnCount = sortSpec;
			} else {
				sortColumnCount = plan.selectColumnCount;
				sortColumns = new int[sortColumnCount];
				for (int i = 0; i < sortColumnCount; i++)
					sortColumns[i] = i;
				// Both modifier arrays share one all-false array. Nothing here writes to it, so
				// both read as false for every column.
				nullsFirst = descending = new boolean[sortColumnCount];
			}
		} else {
			// sort spec explicitly specified, use it
			descending = plan.sortSpec.descending;
			nullsFirst = plan.sortSpec.nullsFirst;
			sortColumns = plan.sortSpec.columnIndexes;
		}

		// Create empty buffer rows
		emptyBuffer = new Object[2][];
		spareBuffer = new Object[2][];

		// Start with the empty instance, it will be replaced as rows are
		// inserted
		rows = emptyBuffer;

		columnCount = plan.columns.length;
		codecs = new BaseType[columnCount];
		for (int i = 0; i < columnCount; i++) {
			Collator rc = plan.columns[i].getType();
			if (null != rc) {
				switch (rc.sqlType) {
				case -6:
				case 4:
				case 5:
					codecs[i] = new IntegerType();
					break;
				case -4:
				case 14:
				case 61:
					codecs[i] = new BytesType();
					break;
				case -1:
				case 1:
				case 12:
					codecs[i] = new StringType(rc);
					break;
				case 2:
				case 3:
					codecs[i] = new DecimalType();
					break;
				case 6:
				case 7:
				case 8:
					codecs[i] = new DoubleType();
					break;
				case 16:
					codecs[i] = new BooleanType();
					break;
				case 25:
					codecs[i] = new LongType();
					break;
				case 91:
				case 93:
					codecs[i] = new LongIntPairType();
					break;
				case 92:
					codecs[i] = new IntPairType();
					break;
				default:
					throw ErrorFactory2.newException(9615, new Object[] { Integer.valueOf(rc.sqlType) });
				}
			} else
				codecs[i] = new StringType(Collator.DEFAULT);
		}

		// allowed fetches dictate the size limit before spilling to disk
		maxBytes = session.getFetchCounter();
		// A fetch counter of zero, or unlimited memory, removes the byte bound before spilling.
		if (maxBytes == 0L || plan.unlimitedMemory)
			maxBytes = Integer.MAX_VALUE;

		maxRowsInMemory = plan.unlimitedMemory ? Integer.MAX_VALUE : session.getTempDirOffset();
		// Together with cursor -1 this marks a navigator that has not started reading and has no
		// open spill stream.
		exhausted = true;
		cursor = -1;
	}

	/**
	 * 克隆现有的读取器以获取新的Read/Write会话。
	 * 
	 * @param session
	 *            Session instance to use
	 * @param source
	 *            Navigator to get the data for the temp set from
	 */
	private ExternalSortNavigator(Session session, ExternalSortNavigator source) {
		super(session, source.plan);
		spillFile = source.spillFile;
		// The clone shares the spill file, rows and codecs with the source. It has no head buffers
		// and is only used to read the left side in except and intersect.
		exhausted = null == spillFile;
		rows = source.rows;
		rowCount = source.rowCount;
		columnCount = source.columnCount;
		limit = source.limit;
		maxRows = source.maxRows;
		offset = source.offset;
		emptyBuffer = spareBuffer = null;
		codecs = source.codecs;
		cursor = -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addRow(Object[] row) {
		duplicate = false;
		// The two-row head buffer is full, so it is moved onto the stack before the new row is
		// placed.
		if (INITIAL_CAPACITY == rowCount)
			pushBuffer();

		// 登记行到后续处理使用的映射（如果有）
		if (null != rowMap)
			rowMap.put(row, row);

		// stage 1: row processor buffer.
		if (0 == rowCount)
			rows[rowCount++] = row;
		else {
			// The head buffer keeps its two rows sorted. Under distinct only a row equal to
			// rows[0] is caught here; other duplicates are removed while merging.
			int i = compareRows(row, rows[0], 0);
			if (0 > i) {
				rows[1] = rows[0];
				rows[0] = row;
			} else {
				if (i == 0 && this.distinct) {
					duplicate = true;
					return;
				}
				rows[1] = row;
			}

			// update row totals
			if (maxRows < ++rowCount) {
				// Once past maxRows, the later-sorting row in slot rowCount is discarded.
				rowCount = inMemoryCount = maxRows;

				// remove non-ref row as if it never got into buffer
				rows[rowCount] = null;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void append(Object[] theRow) {
		// place row into appropriate position in collated rows
		addRow(theRow);

		// track size of the row and count it
		if (!duplicate) {
			currentRow = theRow;
			// Measures the appended row, since currentRow was just set to it.
			int iSize = currentSize();
			bytesUsed += iSize;
			inMemoryCount++;

			// never exceeding maximum rows kept in memory
			// and never exceeding maximum size
			if (inMemoryCount >= maxRowsInMemory || bytesUsed > maxBytes)
				spillToDisk();
		}

		// compute visible count and keep it within our bounds
		size = inMemoryCount + spilledCount - offset;
		if (size < 0)
			size = 0;
		else if (size > limit)
			size = limit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isBuffered() {
		return true;
	}

	/**
	 * {@inheritDoc} Measures the current row.
	 */
	@Override
	public int currentSize() {
		return measure(currentRow);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void except(Session session, BaseNavigator other) {
		// Both sides must be one sorted sequence before the merge walk, so pending buffers are
		// merged or the remaining rows are written to the spill file.
		if (null == spillFile)
			mergeStack();
		else
			spillToDisk();

		// create a clone of this navigator to be used for
		// reading left side rows
		ExternalSortNavigator left = new ExternalSortNavigator(session, this);

		// reset this navigator to work as output collector
		exhausted = true;
		spillStream = null;
		rows = emptyBuffer;
		rowCount = 0;
		bytesUsed = 0;
		inMemoryCount = 0;
		spillFile = null;
		spilledCount = 0;
		Object[] row = null;
		boolean moreLeft = left.next();

		// first check if the other navigator !empty (short-circuit)
		if (other.next()) {
			while (moreLeft) {
				row = left.getCurrentRow();
				int i = compareRows(row, other.getCurrentRow(), 0);

				// row matched
				if (0 == i) {
					moreLeft = left.next();

					// continue with next row from the back
					if (!other.next())
						break;
				}
				// left row missing on the other side, keep it
				else if (0 > i) {
					append(row);
					moreLeft = left.next();
				}
				// skip other rows hoping to match current ones
				else {
					// continue with next row from the back
					if (!other.next())
						break;
				}
			}
		}

		// dump remaining left side rows
		while (moreLeft) {
			append(left.getCurrentRow());
			moreLeft = left.next();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exceptAll(Session session, BaseNavigator other) {
		except(session, other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getCurrentRow() {
		return currentRow;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	int computeSize() {
		if (null == spillFile) {
			mergeStack();
		} else {
			// force current set out
			spillToDisk();
		}
		return size;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() {
		// A cursor of -1 means reading has not started and counts as position 0.
		return null != peekRow || (!exhausted)
				|| (-1 == cursor ? 0 : cursor) < rowCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void intersect(Session session, BaseNavigator other) {
		if (null == spillFile)
			mergeStack();
		else
			spillToDisk();

		// create a clone of this navigator to be used for
		// reading left side rows
		ExternalSortNavigator left = new ExternalSortNavigator(session, this);

		// reset this navigator to work as output collector
		exhausted = true;
		spillStream = null;
		rows = emptyBuffer;
		rowCount = 0;
		bytesUsed = 0;
		inMemoryCount = 0;
		spillFile = null;
		spilledCount = 0;
		Object[] row = null;

		// walk both sorted sets together and keep rows found on both sides
		boolean more = left.next() & other.next();
		while (more) {
			row = left.getCurrentRow();

			// row matched
			int i = compareRows(row, other.getCurrentRow(), 0);

			// keep the row and move both
			if (0 == i) {
				append(row);
				// The & again advances both sides on a match, whatever the left side returns.
				more = left.next() & other.next();
			}
			// left row smaller, advance left side
			else if (0 > i) {
				more = left.next();
			}
			// other row smaller, advance other side
			else {
				more = other.next();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void intersectAll(Session session, BaseNavigator other) {
		intersect(session, other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean next() {
		// Caps the total rows handed out, including those skipped for the offset, at offset +
		// limit.
		if (returnedCount == maxRows) {
			return false;
		} else if (-1 == cursor) {
			cursor = 0;
			mergeStack();

			// For large result sets that spilled to disk,
			// open spilled files.  Distinct forces a merging spill first.
			if (null != spillFile) {
				// Under distinct, rows in memory are merged into the file first, so duplicates
				// across memory and disk are dropped.
				if (distinct)
					spillToDisk();
				try {
					spillStream = new BufferedInputStream(new FileInputStream(spillFile));
				} catch (IOException e) {
					throw ErrorFactory.error(466, e);
				}
			}
			
			// Move forward to the offset position.  Only first time processing
			// enforces this right now 
			if(skipInitialRows)
				for(int i=0; i < offset; i++)
					if(!next())
						return false;
		}

		currentRow = null;

		// read in the peek row, this is used to drive
		// the merge cycle
		if (null == peekRow && !exhausted)
			peekRow = readRow(spillStream);

		// check if any row left in memory or on file
		Object[] memoryRow = cursor >= rowCount ? null : rows[cursor];
		if (null != memoryRow && null != peekRow) {

			// memory row later than disk row
			if (0 < compareRows(memoryRow, peekRow, 0)) {
				currentRow = peekRow;
				peekRow = readRow(spillStream);
			}

			// disk row later or rows equal
			else {
				currentRow = memoryRow;
				cursor++;
			}
		}

		// pour out memory rows
		else if (memoryRow != null) {
			currentRow = memoryRow;
			cursor++;
		}

		// pour out disk rows
		else if (peekRow != null) {
			currentRow = peekRow;
			peekRow = readRow(spillStream);
		}

		// track total
		returnedCount++;
		rowNumber++;

		return currentRow != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// Dispose the memory buffer
		rows = releasedRows;
		rowCount = 0;

		// Dispose empty buffer stack, ignore spare and empty buffers
		// as the code relies on them being shared and never relinquished
		if (null != bufferStack)
			bufferStack.clear();

		// shut the stream
		if (null != spillStream) {
			try {
				spillStream.close();
			} catch (Exception e) {
			}
		}

		// prepare for reuse.
		reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		super.reset();
		returnedCount = 0;
		cursor = -1;
		rowNumber = -1;
		currentRow = null;

		// restart from file
		if (null != spillFile) {
			spillStream = null;
			exhausted = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(Object ra, Object rb) {
		Object[] leftRow = (Object[]) ra;
		Object[] rightRow = (Object[]) rb;
		int result = 0;

		// compare the visible columns, or the hidden ones when flagged
		int i = 0;
		int c = visibleColumnCount;
		if (compareHiddenColumns) {
			i = visibleColumnCount;
			c = visibleColumnCount + hiddenColumnCount;
		}
		for (; i < c && result == 0; i++) {
			Object left = leftRow[i];
			Object right = rightRow[i];
			// In this comparison a null sorts after any non-null value.
			if (null == left) {
				if (null == right)
					result = 0;
				else
					return 1;
			} else if (null == right) {
				return -1;
			} else {
				result = codecs[i].compare(left, right);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeExecute(Session session) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishInput(Session session) {
		if (null == spillFile)
			mergeStack();
		else
			spillToDisk();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSortSpec(Session session, SortSpec sortSpec) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRange(int offset, int limit) {
	}

	@Override
	public void union(Session session, BaseNavigator other) {
		while (other.next()) {
			append(other.getCurrentRow());
		}
	}

	@Override
	public void unionAll(Session session, BaseNavigator other) {
		boolean iTakeDistinct = distinct;
		distinct = false;
		try {
			while (other.next()) {
				append(other.getCurrentRow());
			}
		} finally {
			// merge buffers when distinct was switched off
			if (distinct != iTakeDistinct)
				mergeStack();
			distinct = iTakeDistinct;
		}
	}

	/**
	 * Pushes the full head buffer to the stack. The first full buffer is
	 * parked on the stack and filling continues in the spare buffer; later
	 * ones are merged with the stack top while the run is at least two thirds
	 * of the top's length, then the result is pushed back.
	 */
	private void pushBuffer() {
		// first full buffer: park it and continue in the spare buffer
		if (rows == emptyBuffer) {
			if (null == bufferStack) {
				bufferStack = new Stack<Object[][]>();
			}

			// push empty buffer in place
			bufferStack.push(emptyBuffer);

			// take the spare buffer for future growth
			rows = spareBuffer;
			rowCount = 0;
			return;
		}

		Object[][] run = spareBuffer;
		int runCount = INITIAL_CAPACITY;
		while (true) {
			// run still much smaller than the stack top: park it
			if (!(run.length * 1.5 >= bufferStack.peek().length)) {
				bufferStack.push(run);
				break;
			}

			Object[][] topBuffer = bufferStack.pop();
			int sizeTopBuffer = topBuffer.length;

			// under distinct the buffer tail may hold unused slots
			if (distinct) {
				// Distinct merges may leave trailing null slots, because targets are sized for the
				// worst case. Trim them so the null tail is not counted as rows.
				while (topBuffer[sizeTopBuffer - 1] == null)
					sizeTopBuffer--;
			}

			// calc at worst case ( top buffer is full )
			int sizeTarget = sizeTopBuffer + runCount;

			// compensate for max rows
			if (maxRows < sizeTarget)
				sizeTarget = maxRows;

			Object[][] spareTarget = new Object[sizeTarget][];
			runCount = mergeRuns(spareTarget, topBuffer, sizeTopBuffer, run, runCount);
			run = spareTarget;

			// stack drained: keep the merged run
			if (bufferStack.isEmpty()) {
				bufferStack.push(run);
				break;
			}
		}

		// After a merge the stacked run holds copies of the head rows, so the head buffer can be
		// filled again.
		rows = emptyBuffer;
		rowCount = 0;
	}

	public int measure(Object[] row) {
		int iSize = 0;
		if (null != row) {
			iSize = plan.rowSize(row);
			if (iSize > maxRowSize)
				maxRowSize = iSize;
		}
		return iSize;
	}

	/**
	 * Compares two rows by the sort columns, starting at the given depth.
	 * 
	 * @param a
	 *            Row a
	 * @param b
	 *            Row b
	 * @param depth
	 *            index of the sort column to start with
	 * @return the comparison result, standard int.min-0-int.max
	 */
	private int compareRows(Object[] a, Object[] b, int depth) {

		int result = 0;

		// column number from the sort spec
		final int colNo = this.sortColumns[depth];

		// extract data values
		Object left = a[colNo];
		Object right = b[colNo];

		// Null ( unknown ) checks
		if (null == left) {
			if (null == right)
				result = 0;
			else
				result = (this.nullsFirst[depth] ? 1 : -1);
		} else if (null == right)
			result = (this.nullsFirst[depth] ? -1 : 1);
		else {
			result = this.codecs[colNo].compare(left, right);
			// Only the value comparison is negated. Null placement follows nullsFirst alone.
			if (this.descending[depth])
				result = 0 - result;
		}

		// go next level in depth
		if (0 == result) {
			// Rows equal on every sort column compare as 0.
			if (++depth == sortColumnCount)
				return 0;
			return compareRows(a, b, depth);
		}

		return result;
	}

	/**
	 * Executes a merge of two sorted buffers into target buffer, stopping if
	 * the target is full.
	 * 
	 * @param target
	 *            Target buffer into which merge rows are written
	 * @param intoRows
	 *            Local buffer to take rows from
	 * @param intoCount
	 *            Count of rows in local buffer
	 * @param fromRows
	 *            Remote buffer to take rows from
	 * @param fromCount
	 *            Count of rows in remote buffer
	 * @return Number of rows written into the target buffer
	 */
	private int mergeRuns(Object[][] target, Object[][] intoRows, int intoCount, Object[][] fromRows, int fromCount) {
		int intoIndex = 0;
		int fromIndex = 0;
		int targetLength = target.length;
		// The count is first reduced by both inputs, then each row placed in the target adds one
		// back. Rows dropped as duplicates or cut off by a full target therefore leave the count.
		// For example, inputs of 3 and 2 rows with a 4-row target give -5 + 4, a net loss of one.
		this.inMemoryCount -= intoCount + fromCount;

		int targetIndex = 0;
		while (targetIndex < targetLength) {
			// case 1: local rows exhausted, copy remaining remote rows
			if (intoIndex >= intoCount) {
				int copyCount = (fromCount - fromIndex);
				if (copyCount > (target.length - targetIndex)) {
					copyCount = target.length - targetIndex;
				}
				System.arraycopy(fromRows, fromIndex, target, targetIndex, copyCount);
				targetIndex += copyCount;
				this.inMemoryCount += copyCount;
				break;
			}
			// case 2: rows on both sides, take the smaller one
			if (fromIndex < fromCount) {
				// compare local and remote rows on top of each buffer
				int compare = compareRows(intoRows[intoIndex], fromRows[fromIndex], 0);

				this.inMemoryCount++;

				// use local row
				if (compare < 0) {
					target[targetIndex] = intoRows[intoIndex++];
				}
				// use remote row
				else if (compare > 0) {
					target[targetIndex] = fromRows[fromIndex++];
				}
				// both rows are ==, transfer local row
				else {

					// under distinct the remote row is dropped
					if (this.distinct) {
						this.bytesUsed -= measure(fromRows[fromIndex++]);
						--this.size;
					}

					target[targetIndex] = intoRows[intoIndex++];
				}
				targetIndex++;
				continue;
			}
			// case 3: remote rows exhausted, copy remaining local rows
			int copyCount = (intoCount - intoIndex);
			if (copyCount > (target.length - targetIndex))
				copyCount = target.length - targetIndex;
			System.arraycopy(intoRows, intoIndex, target, targetIndex, copyCount);
			targetIndex += copyCount;
			this.inMemoryCount += copyCount;

			break;
		}

		return targetIndex;
	}

	/** spills temp onto disk file */
	private void spillToDisk() {
		this.spilledCount = 0;

		// Normal structure is
		// [[ ROW1 ROW2 ROW3 ... ROWN ] T]*
		BufferedOutputStream bOut = null;
		BufferedInputStream bIn = null;
		File oldSpoolFile = null;

		try {
			// merge all buffers into a list
			mergeStack();
			if (this.inMemoryCount == 0)
				return;
			// Create a new instance of the out file for the new list
			int rowCount = this.rowCount;

			File newSpoolFile = TempFile.createTempFile("sort");
			newSpoolFile.deleteOnExit();
			bOut = new BufferedOutputStream(new FileOutputStream(newSpoolFile));

			// case A: writing first file
			if (null == (oldSpoolFile = this.spillFile)) {
				// switch over to the new results as soon as we start writing
				this.spillFile = newSpoolFile;

				for (int iIntrant = 0; iIntrant < rowCount; iIntrant++) {
					bOut.write(255); // row prefix
					for (int i = 0; i < columnCount; i++)
						codecs[i].write(bOut, rows[iIntrant][i]);
				}

				// terminator and we are done!
				bOut.write(0);
				bOut.flush();
				bOut.close();
				this.spilledCount = rowCount;
			}

			// case B: must merge disk and memory rows
			// into new results file
			else {
				// open an input stream to the existing spill file
				bIn = new BufferedInputStream(new FileInputStream(this.spillFile));

				int icIn = 0;

				// start reading from both merge lists
				this.spillFile = newSpoolFile;
				// The new file becomes the current spill file before merging. The old one is read
				// through bIn and deleted in the finally block.
				try {
					Object[] fileRow = readRow(bIn);
					Object[] memRow = (this.rowCount == icIn ? null : rows[icIn]);

					while (true) {
						// case 1: both streams have leading rows, compare and
						// move on
						if (null != memRow && null != fileRow) {
							{
								int i = compareRows(memRow, fileRow, 0);

								// Both row match, take one, skip other
								if (0 == i) {
									// under distinct skip the memory row
									if (this.distinct) {
										memRow = (this.rowCount == ++icIn ? null : rows[icIn]);
									}

									// stage output row
									writeRow(bOut, fileRow);

									// consume and advance
									fileRow = readRow(bIn);
								}
								// disk row first, write it out, read ahead
								else if (0 < i) {
									// write, consume and advance
									writeRow(bOut, fileRow);
									fileRow = readRow(bIn);
								}
								// memory row first, write out, switch to next
								else {
									// write, consume and advance
									writeRow(bOut, memRow);
									memRow = (this.rowCount == ++icIn ? null : rows[icIn]);
								}
							}
						}
						// case 2: disk rows out, pour remaining memory rows out
						else if (null != memRow) {
							while (null != memRow) {
								writeRow(bOut, memRow);
								memRow = (this.rowCount == ++icIn ? null : rows[icIn]);
							}
							bOut.write(0);
							if (this.spilledCount == this.maxRows)
								bOut.write(0);
							return;
						}
						// case 3: memory out, pour remaining disk rows out
						else {
							while (null != fileRow) {
								writeRow(bOut, fileRow);
								fileRow = readRow(bIn);
							}
							bOut.write(0);
							return;
						}

						// stop once the maximum row count is written
						if (this.spilledCount == this.maxRows) {
							bOut.write(0);
							return;
						}
					}
				} finally {
					// clean up the old file in all cases
					bIn.close();
					oldSpoolFile.delete();
				}
			}
		} catch (Exception e) {
			throw ErrorFactory.error(466, e);
		} finally {
			// any exception might leave a dangling handle
			try {
				if (null != bOut) {
					bOut.flush();
					bOut.close();
				}
			} catch (Exception e) {
			}

			// Whatever the outcome, memory is emptied and the stream is marked readable, so next()
			// reads the rows back from the spill file. This also undoes the exhausted flag that
			// readRow set while reading the old file.
			rows = emptyBuffer;
			rowCount = 0;
			exhausted = false;
			bytesUsed = 0;
			inMemoryCount = 0;
		
		}
	}

	/**
	 * 写入行区块。
	 * 
	 * @param bOut
	 *            输出流
	 * @param row
	 *            要写入到流中的行
	 * @throws Exception
	 */
	private void writeRow(BufferedOutputStream bOut, Object[] row) throws Exception {
		// Counts every row written, so spillToDisk can stop at maxRows.
		++this.spilledCount;
		bOut.write(255);
		for (int iIntrant = 0; iIntrant < columnCount; iIntrant++) {
			codecs[iIntrant].write(bOut, row[iIntrant]);
		}
	}

	/**
	 * 读取行从溢出文件内部到内存
	 * 
	 * @param bIn
	 *            input stream of spilled results
	 * @return row data
	 */
	private Object[] readRow(BufferedInputStream bIn) {
		try {
			// terminator encountered, close file
			if (0 == bIn.read()) {
				exhausted = true;
				bIn.close();
				return null;
			}

			// Prepare to read in this amount of data
			Object[] row = new Object[columnCount];
			for (int iIntrant = 0; iIntrant < columnCount; iIntrant++) {
				row[iIntrant] = codecs[iIntrant].read(bIn);
			}

			return row;
		} catch (IOException e) {
			throw ErrorFactory.error(466, e);
		}
	}

	/**
	 * Merges stack into memory buffer that will presumably hold all buffered
	 * rows.
	 */
	private void mergeStack() {
		// no spares, main buffer is the target
		Object[][] target = rows;
		int totalRows = this.rowCount;

		// no buffer stack yet: copy rows into a fitting buffer
		if (null == this.bufferStack) {
			// With no stack, the rows are copied into a new buffer of at least INITIAL_CAPACITY
			// slots. After that, rows no longer refers to either shared head buffer.
			if (this.rowCount < INITIAL_CAPACITY)
				rows = new Object[INITIAL_CAPACITY][];
			else
				rows = new Object[this.rowCount][];

			// copy current rows
			System.arraycopy(target, 0, rows, 0, this.rowCount);
		}

		// otherwise merge all stacked buffers into the current one
		else {
			int sizeTarget;
			while (!this.bufferStack.isEmpty()) {
				Object[][] leftRows = this.bufferStack.pop();
				int sizeTopBuffer = leftRows.length;

				// under distinct the buffer tail may hold unused slots
				if (this.distinct) {
					while (leftRows[sizeTopBuffer - 1] == null)
						sizeTopBuffer--;
				}
				sizeTarget = sizeTopBuffer + totalRows;

				// compensate for max rows
				if (this.maxRows < sizeTarget)
					sizeTarget = this.maxRows;

				// create a target buffer
				Object[][] newRows = new Object[sizeTarget][];
				totalRows = mergeRuns(newRows, leftRows, sizeTopBuffer, target, totalRows);

				// swap
				target = newRows;
			}
			rows = target;
			// mergeRuns kept inMemoryCount equal to the rows actually placed, after duplicates and
			// the maxRows cap.
			rowCount = this.inMemoryCount;
		}
	}
}
