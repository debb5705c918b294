/*
 * Builds the tree node for a nested field and, inside its constructor, decides where that field's
 * data goes. The data can be kept whole as JSON or raw data, split into a child table, unwound
 * into the parent's columns, or flattened into the parent. A ContextFamily context makes the node
 * follow that context's column specs and then adds the field's other children. A ColumnSpec
 * context makes the node a JSON or raw-data leaf. With no context, a NormalizationHint drives a
 * switch that creates MetaFamilySimple and nested MetaFamilyComplex nodes. Nodes are registered in
 * builder.nodesByObject, and child-table nodes are queued in builder.pendingNodeGroups by level.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * meta complex field node
 *
 */
class MetaFamilyComplex extends FieldNode {
  /**
   * Used only when flattening a non-list. Now builds a member's node at once. Later queues the
   * member on the parent's pendingFields. Never builds nothing, because the switch below has no
   * case for it.
   */
  enum Timing { Now, Later, Never };
  
  @Override
  protected TableType getNodeType() { return TableType.COMPLEX; }
  
  /**
   * A negative index marks a repeated (flattened list) copy. Its absolute value becomes the index
   * and the repeated flag is set, so -3 gives index 3, repeated true. Only a ColumnSpec context is
   * passed up to the superclass; a ContextFamily is passed as null.
   */
  MetaFamilyComplex(FieldNode parent, ComplexField f, int index, FieldRole origin, int level, FamilyContext cxt) {
    super(parent.builder, parent, 
          (index < 0 ? -index : index),
          (index < 0), 
          f, origin, (cxt instanceof ContextFamily ? null : (ColumnSpec)cxt));
    // contextName comes from either kind of context, so a node built from a context keeps its
    // mapped name.
    contextName = (cxt == null ? null : cxt.getMappedName());
    complexField = null;
    boolean usesSchemaTool = builder.context.usesSchemaTool();
    AsyncLogger lb = builder.logBuilder;
    // The log message is built only when FINEST is enabled, so the string work is skipped
    // otherwise.
    if (lb.isFinestLoggable()) {
      lb.startLogMessage();
      lb.addLogPair("parent", parent.field.toString());
      lb.addLogPair("complex", f.name);
      lb.addLogPair("path", f.metaPath.toString());
      lb.addLogPair("index", index);
      lb.addLogPair("key", origin.toString());
      lb.addLogPair("depth", level);
      if (cxt != null) {
        lb.addSection(cxt instanceof ContextFamily ? "cxt" : "cxc");
        lb.addText(cxt.toString());
        lb.endSection();
      }
      lb.log(Level.FINEST, "MetaFamilyComplex");
    } 
    // A family context supplies its own hint. Past builder.schemaDepth the field is JSONified
    // whatever its shape. For example, with schemaDepth 2, a field at level 3 gets JSONIFY without
    // asking the field.
    NormalizationHint hint;
    if (cxt instanceof ContextFamily)
      hint = ((ContextFamily)cxt).getHint();
    else if (level > builder.schemaDepth)
      hint = NormalizationHint.JSONIFY;
    else
      hint = f.getNormalizationHint(builder.schemaFormat, builder.arrayNormalizationThreshold, origin.isKnown());
    
    if (cxt != null) {
      // A family context turns this node into a table-like node with its own child list and the
      // destiny the context chose.
      if (cxt instanceof ContextFamily) {  // cxt was passed in from the outside
        ContextFamily cxf = (ContextFamily)cxt;
        children = new LinkedList<FieldNode>();
        destiny = cxf.getDestiny();
        parent.addChild(this);
        // "click" all the columns from the contexts columns if any
        MetaObject cf = f.getObject();
        // Each column spec is resolved inside the field's object, and specs that no longer resolve
        // are skipped. index is bumped only for resolved specs, so the columns get consecutive
        // numbers after the one passed in.
        for (ColumnSpec cxc : cxf) {
          MetaField m = cxc.metaPath.resolve(cf, false);
          if (m == null)
            continue; // got dropped somewhere
          index++;
          // Marking an exact match as not new makes the schema-tool check in the child loop below
          // skip it, so the field is not added a second time.
          if (m.metaPath.equals(cxc.metaPath))
            m.setNew(false);
          if (cxc.isSystemColumn())
            new MetaFamilySimple(this, m, index, FieldRole.INHERITED, cxc.isHierarchy() ? MetaPathKind.HIERARCHY : MetaPathKind.POSITION, cxc);
          else {
            // A nested field whose context path is typed JSON is stored as one JSON column.
            boolean jsonfy = m.isComplex() && cxc.metaPath.getType() == DataType.JSON_ORDINAL;
            FieldRole og = FieldRole.FIELD;
            // A key column is PRIMARY when its path has none or lies under the family's own path.
            // Otherwise it is INHERITED from an enclosing level.
            if (cxc.keyPosition() >= 0)
              if (cxc.metaPath == null || cxc.metaPath.startsWith(cxf.metaPath))
                og = FieldRole.PRIMARY;
              else
                og = FieldRole.INHERITED;
            if (cxc.isJsonified() || jsonfy)
              new MetaFamilySimple(this, m, index, og, MetaPathKind.JSONIFIED, cxc);
            else if (cxc.isRawData())
              new MetaFamilySimple(this, m, index, og, MetaPathKind.RAWDATA, cxc);
            else
              new MetaFamilySimple(this, m, index, og, MetaPathKind.FIELD, cxc);
          }
        }  // end of loop "click" loop
        // Next come the field's children that the context did not cover. With the schema tool only
        // new fields count, and hidden fields are always skipped. Nested children recurse one
        // level deeper with no context.
        for (MetaField fi : f.children()) {
          if (usesSchemaTool && !fi.isNew())
            continue;
          if (builder.hideField(fi))
            continue;                  
          if (fi.isComplex()) {
            ComplexField fc = (ComplexField)fi;
            index++;
            new MetaFamilyComplex(this, fc, index, FieldRole.FIELD, level+1, null); 
          }
          else {
            index++;
            new MetaFamilySimple(this, fi, index, FieldRole.FIELD, MetaPathKind.FIELD, null);
          }
        }
        // The list of levels is padded with empty lists until index level exists, so get(level) is
        // valid. For example, size 1 and level 2 adds two lists.
        while (builder.pendingNodeGroups.size() <= level)
          builder.pendingNodeGroups.add(new LinkedList<FieldNode>());
        builder.pendingNodeGroups.get(level).add(this);
      }
      else {
        // A column-spec context makes this a leaf with no children. Its data is stored raw or as
        // JSON, as the spec says.
        ColumnSpec cxc = (ColumnSpec)cxt;
        children = null;
        destiny = cxc.isRawData() ? MetaPathKind.RAWDATA : MetaPathKind.JSONIFIED;
        parent.addChild(this);
      }
      // The early return also skips the JSON companion node added at the end of the constructor.
      builder.nodesByObject.put(field, this);
      return;
    }
    else { // no cxt
      // Only NORMALIZE and UNWIND hold child nodes; the other hints leave children null.
      children = (hint == NormalizationHint.NORMALIZE || hint == NormalizationHint.UNWIND ? new LinkedList<FieldNode>() : null);
      switch (hint) {
      case RAWDATA:
        destiny = MetaPathKind.RAWDATA;
        parent.addChild(this);
        break;
      case JSONIFY:
        destiny = MetaPathKind.JSONIFIED;
        parent.addChild(this);
        break;
      case NORMALIZE: {
        // A field with no members has nothing to split out, so it falls back to one JSON column in
        // the parent.
        if (f.getMemberCount() == 0) {
          destiny = MetaPathKind.JSONIFIED;
          parent.addChild(this);
          break;
        }
        destiny = MetaPathKind.NORMALIZED;
        // The child-table node is attached to the grandparent, making it a sibling of its parent's
        // node and not a child of it.
        parent.parent.addChild(this);
        while (builder.pendingNodeGroups.size() <= level)
          builder.pendingNodeGroups.add(new LinkedList<FieldNode>());
        builder.pendingNodeGroups.get(level).add(this);
        int subpath = 0;
        // The parent's columns of known origin are copied as INHERITED, so the child table carries
        // the keys that link it back. subpath numbers the new columns from 0.
        for (FieldNode fn : parent.children) {
          if (fn.origin.isKnown()) {
            if (fn.destiny == MetaPathKind.POSITION || fn.destiny == MetaPathKind.HIERARCHY)
              new MetaFamilySimple(this, (MetaField)fn.field, subpath++, FieldRole.INHERITED, fn.destiny, null);
            else if (fn.field instanceof BaseMetaField)
              new MetaFamilySimple(this, (BaseMetaField)fn.field, subpath++, FieldRole.INHERITED, MetaPathKind.FIELD, null);
            else
              new MetaFamilyComplex(this, (ComplexField)fn.field, subpath++, FieldRole.INHERITED, level+1, null); 
          }
        }
        // for "legacy" mode, we need to add a list position key 
        if (builder.legacyVirtualKeys && f.complexType == ComplexKind.LIST && 
            (parent.getNodeType() == TableType.TABLE || parent.getNodeType() == TableType.COMPLEX)) {
          // The nearest enclosing list gets an INHERITED position key first, then this list gets
          // its own FIELD position key. Both are non-null string columns typed LIST_POSITION at
          // index 0 of the list's path.
          ComplexField gp = f.parentField;
          while (gp != null && gp.complexType != ComplexKind.LIST)
            gp = gp.parentField;
          if (gp != null) {
            BaseMetaField mf = builder.buildStringField(builder.metaSource, gp);
            mf.setListPosition(true);
            mf.setExternalId(true);
            mf.setNullable(false);
            mf.metaPath = new MetaPath(gp.metaPath, 0, DataType.LIST_POSITION);
            new MetaFamilySimple(this, mf, subpath++, FieldRole.INHERITED, MetaPathKind.HIERARCHY, null);
          }
          BaseMetaField mf = builder.buildStringField(builder.metaSource, f);
          mf.setListPosition(true);
          mf.setExternalId(true);
          mf.setNullable(false);
          mf.metaPath = new MetaPath(f.metaPath, 0, DataType.LIST_POSITION);
          new MetaFamilySimple(this, mf, subpath++, FieldRole.FIELD, MetaPathKind.HIERARCHY, null);          
        }
        // add mandatory fields
        MetaObject cf = f.getObject();
        // Fields required by any filter set, together with mandatory fields, are copied from
        // parent columns of unknown origin as plain FIELD columns.
        List<List<MetaField>> reqAllFilters = cf.collectRequiredFilterFields(builder.context, false);
        Set<MetaField> mandos = new HashSet<MetaField>();
        for (List<MetaField> x : reqAllFilters)
          mandos.addAll(x);
        for (FieldNode fn : parent.children) {
          if (fn.field instanceof BaseMetaField) {
            BaseMetaField bmf = (BaseMetaField)fn.field;
            boolean add = false;
            if (!fn.origin.isKnown() && bmf.isMandatory())
              add = true;
            else if (!fn.origin.isKnown() && mandos.contains(bmf))
              add = true;
            if (add)
              new MetaFamilySimple(this, bmf, subpath++, FieldRole.FIELD, MetaPathKind.FIELD, null);
          }
        }
        // Member 0 is the element of a LIST or SET and the key of a MAP; a MAP's value is member
        // 1.
        MetaField m = f.getMember(0); // for normalization, with multiples (lists) we copy only one member.
        // The value column keeps this node's origin when it is known; otherwise the role is worked
        // out from the member itself.
        FieldRole mor = origin.isKnown() ? origin : resolveKind(m);
        // A LIST gets a position column and then its element. A SET gets only its element, a MAP
        // gets key then value, and a UDT gets every member as FIELD. Any other kind raises error
        // 9943.
        switch (f.complexType) {
        case LIST:
          new MetaFamilySimple(this, m, subpath++, FieldRole.ADDED, MetaPathKind.POSITION, null);
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(this, m, subpath++, mor, MetaPathKind.FIELD, null);
          else
            new MetaFamilyComplex(this, (ComplexField)m, subpath++, mor, level+1, null);
          addEchoedMembers(this, f, subpath);
          break;
        case SET:
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(this, f.getMember(0), subpath++, FieldRole.ADDED, MetaPathKind.FIELD, null);
          else
            new MetaFamilyComplex(this, (ComplexField)f.getMember(0), subpath++, FieldRole.ADDED, level+1, null);
          break;
        case MAP:          
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(this, m, subpath++, FieldRole.ADDED, MetaPathKind.KEY, null);
          else
            new MetaFamilyComplex(this, (ComplexField)m, subpath++, FieldRole.ADDED, level+1, null);
          m = f.getMember(1);
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(this, m, subpath++, mor, MetaPathKind.VALUE, null);
          else
            new MetaFamilyComplex(this, (ComplexField)m, subpath++, mor, level+1, null);
          break;
        case UDT:
          for (MetaField fi : f.getMembers())
            if (fi instanceof BaseMetaField)
              new MetaFamilySimple(this, fi, subpath++, FieldRole.FIELD, MetaPathKind.FIELD, null);
            else
              new MetaFamilyComplex(this, (ComplexField)fi, subpath++, FieldRole.FIELD, level+1, null);
          break;
        default:
          throw ErrorFactory2.newException(9943,
              new Object[]{NormalizationHint.NORMALIZE.toString(), 
              f.getErrorMessageName() + " " + f.complexType});
        }
        // Receives the next unused subpath, so what it adds numbers on after the columns above.
        createPendingChildren(subpath);
      } break;
      case UNWIND: {
        // Unwinding puts the columns in the parent's node, not in this one. The parent is
        // therefore marked UNWOUND and remembers this field, and the columns are added as
        // APPENDED.
        parent.destiny = MetaPathKind.UNWOUND;
        parent.complexField = f;
        destiny = MetaPathKind.UNWOUND;
        int subpath = 0;
        MetaField m = f.getMember(0); // for normalization, with multiples (lists) we copy only one member.
        // FieldRole is taken from the parent, since the unwound columns live in the parent.
        FieldRole mor = (parent.origin.isKnown()) ? parent.origin : resolveKind(m);
        switch (f.complexType) {
        case LIST:
          new MetaFamilySimple(parent, m, subpath++, FieldRole.APPENDED, MetaPathKind.POSITION, null);
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(parent, m, subpath++, mor, MetaPathKind.FIELD, null);
          else
            new MetaFamilyComplex(parent, (ComplexField)m, subpath++, mor, level+1, null);
          addEchoedMembers(parent, f, subpath);
          break;
        case SET:
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(parent, m, subpath++, FieldRole.APPENDED, MetaPathKind.FIELD, null);
          else
            new MetaFamilyComplex(parent, (ComplexField)m, subpath++, FieldRole.APPENDED, level+1, null);
          break;
        case MAP:
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(parent, m, subpath++, FieldRole.APPENDED, MetaPathKind.KEY, null);
          else
            new MetaFamilyComplex(parent, (ComplexField)m, subpath++, FieldRole.APPENDED, level+1, null);
          m = f.getMember(1);
          if (m instanceof BaseMetaField)
            new MetaFamilySimple(parent, m, subpath++, mor, MetaPathKind.VALUE, null);
          else
            new MetaFamilyComplex(parent, (ComplexField)m, subpath++, mor, level+1, null);
          break;
        default:
          throw ErrorFactory2.newException(9943,
              new Object[]{NormalizationHint.UNWIND.toString(), 
              f.getErrorMessageName() + " " + f.complexType});          
        }
      } break;
      // Flattening adds columns straight into the parent, so this node takes the parent's destiny.
      case FLATTEN: 
        destiny = parent.destiny;
        if (f.complexType == ComplexKind.LIST) {
          MetaField m = f.getMember(0);
          int arraySizeHint = f.getArraySizeHint();
          // A hint of 0 falls back to the real array size, but never less than 1. For example, a
          // hint of 0 with size 4 gives 4 copies, and a hint of 0 with size 0 gives 1.
          arraySizeHint = (arraySizeHint == 0 ? Math.max(1, f.getArraySize()) : arraySizeHint);
          if (m instanceof BaseMetaField) { // simple member
            for (int i = 1; i <= arraySizeHint; ++i) {
              // Copy i of the element is passed index -i, so it is flagged as repeated with index
              // i.
              BaseMetaField sub = (BaseMetaField)m.copyOf(builder.finalNames, true, i);
              new MetaFamilySimple(parent, sub, -i, origin.isKnown() ? origin : resolveKind(sub), MetaPathKind.FIELD, null);
            }
          }
          else { // complex member
            for (int i = 1; i <= arraySizeHint; ++i) {
              ComplexField sub = (ComplexField)m.copyOf(builder.finalNames, true, i);
              new MetaFamilyComplex(parent, sub, -i, origin.isKnown() ? origin : resolveKind(sub), level+1, null);
            }
          }
          addEchoedMembers(parent, f, 1);
          break;
        }
        else {
          // subpath starts at -1 and is raised before each member, so the first member gets 0. A
          // deferred member lowers it again, so the next built member reuses the number. With a
          // (Now), b (Later), c (Now), a gets 0 and c gets 1.
          int subpath = -1;
          Timing timing;
          for (MetaField fi : f.getMembers()) {
            ++subpath;
            if (builder.hideField(fi))
              continue;
            if (usesSchemaTool && !fi.isNew())
              continue;
            FieldRole og = origin.isKnown() ? origin : resolveKind(fi);
            timing = Timing.Now;
            ComplexField fc = null;
            if (fi instanceof ComplexField) {
              fc = (ComplexField)fi;
              // A nested member is flattened in place only if its own hint keeps it in the row
              // (JSONIFY, RAWDATA or FLATTEN). Any other hint defers it to the parent's
              // pendingFields with this level.
              NormalizationHint ccHint = fc.getNormalizationHint(builder.schemaFormat, builder.arrayNormalizationThreshold, og.isKnown());
              switch (ccHint) {
              case JSONIFY:
              case RAWDATA:
              case FLATTEN:
                timing = Timing.Now;
                break;
              default:
                timing = Timing.Later;
                break;
              }
            }
            else {
              // A plain member gets Never when the builder hides the enclosing field f.
              if (this.isHidden(f))
                timing = Timing.Never;
            }
            switch (timing) {
            case Now: 
              if (fc != null) 
                new MetaFamilyComplex(parent, fc, subpath, og, level+1, null);
                else
                  new MetaFamilySimple(parent, fi, subpath, og, MetaPathKind.FIELD, null);
              break;
            case Later:
              --subpath;
              parent.pendingFields.add(new PendingField(level, fi));
              break;
            }
          }
        }
        break;
      // Any other hint leaves destiny null, which also stops the JSON companion below from being
      // created.
      default:
        destiny = null;
        break;
      }
    }
    builder.nodesByObject.put(field, this);
    // When JSON columns are on and the parent is an object, a structured node also gets a sibling
    // node holding the same field as JSON.
    if (builder.jsonColumns && parent.field instanceof MetaObject && destiny != null && 
        destiny != MetaPathKind.JSONIFIED && destiny != MetaPathKind.RAWDATA) {
      FieldNode newchild = new MetaFamilyComplex(this);
      parent.addChild(newchild);
      builder.nodesByObject.put(newchild.field, newchild);
    }
  }
  
  /**
   * Builds the JSON companion: same parent, index, repeated flag and origin, with the field copied
   * at its own path. It shares the owner's children list and has no pending fields.
   */
  private MetaFamilyComplex(MetaFamilyComplex owner) {
    super(owner.builder, owner.parent, owner.index, owner.repeated, copyComplex(owner), owner.origin, null);
    children = owner.children;
    complexField = null;
    destiny = MetaPathKind.JSONIFIED;
    contextName = null;
    pendingFields = null;
  }
  
  /** Whether the map builder hides the field from the map. */
  private boolean isHidden(MetaField field) {
    return builder.hideField(field);
  }

  /**
   * Copies the node's nested field at the same metaPath, using the builder's finalNames.
   */
  private static ComplexField copyComplex(FieldNode f) {
    ComplexField cf = (ComplexField)f.field;
    return cf.copyOf(f.builder.finalNames, false, cf.metaPath);
  }
}
