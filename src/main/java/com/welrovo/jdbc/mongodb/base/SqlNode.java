package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * In a parsed sql string, this is one node in the tree structure.  
 * <p>
 * Depending on the type, there are different children.  For most statements,
 * the children are a list under the first child.
 */
public class SqlNode {

    private static final String revisionTag = "$Revision$";

    // Flag values

    static final int flagBlockStart = 0x2000;
    static final int flagBlockEnd = 0x2001;
    static final int flagNegation = 0x2002;
    static final int flagCaseInsensitive = 0x2004;
    static final int flagQuoted = 0x2008;
    static final int flagRaw = 0x2010;
    static final int flagOptional = 0x2011;
    static final int flagDescending = 0x2012;
    static final int flagAscending = 0x2014;
    static final int flagDistinctMark = 0x2015;
    static final int flagReserved = 0x2016;

    // Node kinds

    static final int kindLiteral = 1001;
    static final int kindIdentifier = 1002;
    static final int kindFrom = 1003;
    static final int kindJoin = 1004;
    static final int kindWhereList = 1005;
    static final int kindOrderBy = 1006;
    static final int kindFunction = 1007;
    static final int kindAlias = 1008;
    static final int kindEmptyWhere = 1009;
    static final int kindSet = 1010;
    static final int kindValues = 1011;
    static final int kindGroup = 1012;
    static final int kindHaving = 1013;
    static final int kindLimit = 1014;
    static final int kindNot = 1015;
    static final int kindParen = 1016;
    static final int kindCondition = 1018;
    static final int kindComma = 1019;
    static final int kindSpace = 1020;
    static final int kindKeyword = 1021;
    static final int kindSubquery = 1022;
    static final int kindValue = 1023;
    static final int kindOperator = 1024;
    static final int kindUnion = 1035;
    static final int kindDistinct = 1036;
    static final int kindExists = 1037;
    static final int kindBetween = 1038;
    static final int kindLike = 1039;
    static final int kindIn = 1040;
    static final int kindIs = 1041;
    static final int kindEnd = 1042;
    static final int kindColumnCompare = 1043;
    static final int kindRangeCompare = 1044;
    static final int kindInCompare = 1045;
    static final int kindLikeCompare = 1046;
    static final int kindComparison = 1047;
    static final int kindSearch = 1048;
    static final int kindAnd = 1049;
    static final int kindOr = 1050;

    int kind; // the type of this grammar element
    String value; // the value (if string-oriented)
    /**
     * Children form a singly linked sibling chain with no back links, so finding earlier siblings
     * means scanning from the parent's first child.
     */
    SqlNode parent;
    SqlNode nextSibling;
    SqlNode firstChild;

    /**
     * Create a node of the indicated kind
     *
     * @param kind the kind of node
     */
    SqlNode(int kind) {
        this.kind = kind;
    }

    /**
     * @param kind the kind of node
     * @param newValue the string to use as the value for the node
     */
    SqlNode(int kind, String newValue) {
        this.kind = kind;
        this.value = newValue;
    }

    /**
     * Set the parent 
     * @param newParent
     */
    public void setParent(SqlNode newParent) {
        this.parent = newParent;
    }

    /**
     * Get the parent
     * @return the parent node
     */
    public SqlNode getParent() {
        return this.parent;
    }

    /**
     * Add a child to this node
     *
     * @param newChild the child to add
     */
    public void addChild(SqlNode newChild) {

        SqlNode node;

        if (newChild == null) {
            return;
        }
        newChild.parent = this;
        if (firstChild == null) {
            firstChild = newChild;
        } else {
            node = firstChild;
            while (node.nextSibling != null) {
                node = node.nextSibling;
            }
            node.nextSibling = newChild;
        }

        // The siblings of the added node get this node as parent too
        node = newChild;
        while (node.nextSibling != null) {
            node = node.nextSibling;
            node.parent = this;
        }
    }

    /**
     * Set the next sibling
     * @param newSibling the node to set
     */
    public void setNextSibling(SqlNode newSibling) {
        this.nextSibling = newSibling;
    }

    /**
     * Append a node as a sibling
     * @param newSibling the node to append
     */
    public void appendSibling(SqlNode newSibling) {
        SqlNode node;

        if (newSibling != null) {
            node = this;
            while (node.nextSibling != null) {
                node = node.nextSibling;
            }
            node.nextSibling = newSibling;
            newSibling.parent = this.parent;
        }
    }

    /**
     * Get the first child of a node
     * @return the first child
     */
    public SqlNode getFirstChild() {
        return this.firstChild;
    }

    /**
     * Get the next sibling
     * @return the next sibling
     */
    public SqlNode getNextSibling() {
        return this.nextSibling;
    }

    /**
     * Return the previous sibling, or parent
     * @return the previous sibling or the parent
     */
    public SqlNode getPreviousSibling() {

        SqlNode parentsChild;
        SqlNode retNode = null;

        if (this.parent != null) {
            parentsChild = this.parent.firstChild;
            while (parentsChild != this) {
                retNode = parentsChild;
                parentsChild = parentsChild.nextSibling;
            }
            if (retNode == null) {
                retNode = this.parent;
            }
        }
        return retNode;
    }

    /**
     * Unlink the children from this node
     */
    public void clearChildren() {
        SqlNode node;
        SqlNode sibling;

        node = this.firstChild;
        this.firstChild = null;
        while (node != null) {
            node.parent = null;
            sibling = node.nextSibling;
            node = sibling;
        }
    }

    /**
     * Set the first child
     */
    public void setFirstChild(SqlNode newChild) {
        this.firstChild = newChild;
        newChild.parent = this;
    }

    /**
     * Replaces a run of sibling nodes with a single node
     * @param startNode the node to start with
     * @param lastNode the node to end with
     */
    public void replaceSubtree(SqlNode startNode,
            SqlNode lastNode,
            SqlNode replacementNode,
            BaseExceptions exceptions) throws SQLException {

        SqlNode node, parent;

        parent = startNode.getParent();

        if (parent.firstChild == startNode) {
            // We are the first node
            parent.firstChild = replacementNode;
            replacementNode.parent = parent;
        } else {
            node = parent.firstChild;
            while (node.nextSibling != startNode) {
                node = node.nextSibling;
            }
            node.nextSibling = replacementNode;
            replacementNode.parent = node.parent;
        }

        node = startNode;
        // Stops at lastNode or at a sibling whose subtree contains it, so lastNode may be a
        // descendant within the run.
        while (!reachesStop(node, lastNode, exceptions)) {
            node = node.nextSibling;
        }

        replacementNode.nextSibling = node.nextSibling;
    }

    private boolean reachesStop(SqlNode node, SqlNode stopNode, BaseExceptions exceptions) throws SQLException {

        // Stops at the stop node itself or at a node containing it
        if (node == stopNode) {
            return true;
        } else {
            NodeFinder2 finder = new NodeFinder2();
            return finder.containsNode(node, stopNode, exceptions);
        }
    }

    /** Same as getFirstChild. */
    public SqlNode firstChild() {
        return getFirstChild();
    }

    /** Same as getNextSibling. */
    public SqlNode next() {
        return getNextSibling();
    }

    /** Same as getNextSibling: the next value of a list. */
    public SqlNode getNextValue() {
        return getNextSibling();
    }

    /** Same as getPreviousSibling. */
    public SqlNode previous() {
        return getPreviousSibling();
    }
}
