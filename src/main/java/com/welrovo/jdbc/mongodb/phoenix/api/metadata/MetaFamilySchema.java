/*
 * Builds the root node for one schema. Each family context of the current schema becomes a table
 * or nested-field node. Contexts whose nested field would be normalized or unwound are deferred
 * and built in a second pass under the table node that owns that field. Finally, a table node is
 * created for each remaining object in the schema's package that is not skipped.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * meta context schema node
 *
 */
class MetaFamilySchema extends FieldNode {
  
  @Override
  protected TableType getNodeType() { return TableType.SCHEMA; }
  
  /**
   * The root has no parent, index -1 and the origin DONT_EVEN_TRY.
   */
  MetaFamilySchema(MetaMapBuilder builder, MetaSchema schema, FamilyContexts curSchema) {
    super(builder, null, -1, false, schema.metaPackage, FieldRole.DONT_EVEN_TRY, null);
    children = new LinkedList<FieldNode>();
    MetaPackage ppp = schema.metaPackage;
    contextName = schema.name;
    destiny = MetaPathKind.PACKAGE;
    complexField = null; 
    List<ContextFamily> reopen = new ArrayList<ContextFamily>();
    AsyncLogger lb = builder.logBuilder;
    if (lb.isFinestLoggable()) {
      lb.startLogMessage();
      lb.addLogPair("schema", schema.name);
      lb.addLogPair("package", schema.metaPackage.name);
      if (curSchema != null) {
        lb.addSection("cxs");
        lb.addText(curSchema.toString());
        lb.endSection();
      }
      lb.log(Level.FINEST, "MetaFamilySchema");
    } 
    if (curSchema != null)
      for (ContextFamily cxf : curSchema) {
        // A context naming an object that is not in the package is skipped.
        MetaObject ot = ppp.getMetaObject(cxf.nativeName);
        if (ot == null)
          continue;
        boolean create = true;
        ComplexField c = null;
        MetaField complexF = null;
        // A context path points to a nested field. If resolving it throws, or the result is not a
        // nested field, a warning is logged and the context is skipped.
        if (cxf.metaPath != null) {
          MetaField resolved;
          try{
          resolved = cxf.metaPath.resolve(ot, false);
          } catch (Exception e) {
            lb.log(Level.WARNING, "Exception finding path " + cxf.metaPath + " in object " + ot.name + ": " + e);
            continue;
          }
          if (resolved instanceof ComplexField)
            c = (ComplexField)resolved; 
          else {
            lb.log(Level.WARNING, "mf is not an instance of MetaNativeComplexField for cxt=" + cxf.getMappedName() + " and object=" + ot.name);
            continue;
          }
          // When the resolved field's kind differs from the type in the path, the first path
          // element is looked up directly. If it is a variant, the matching alternative is picked,
          // and the context path plus the column paths under it are moved onto the alternative's
          // path.
          if ((c.getComplexType().getTypeOrdinal()) != cxf.metaPath.getType()) {
            MetaPath.MetaEntry mn = cxf.metaPath.iterator().next();
            c = (ComplexField)ot.getField(mn.name);
            if (c.getComplexType() == ComplexKind.VARIANT) {
              complexF = c.getFieldFromVariant(cxf.metaPath.getType());
              for (ColumnSpec cxc : cxf)
                if (cxc.metaPath.startsWith(cxf.metaPath))
                  cxc.metaPath = MetaMapBuilder.transplant(cxf.metaPath.countElements(), complexF.metaPath, cxc.metaPath);
              cxf.metaPath = complexF.metaPath;
            }
          }
          // Only hints that keep data in the object's row are built now; the others wait for the
          // second pass. A context with no path always builds a table node.
          NormalizationHint hint = c.getNormalizationHint(builder.schemaFormat, builder.arrayNormalizationThreshold, this.origin.isKnown());
          switch (hint) {
          case FLATTEN:
          case JSONIFY:
          case RAWDATA:
            create = true;
            break;
          default:
            create = false;
            break;
          }
        }
        if (create) {
          // Marking the object as not new keeps the schema-tool drill-down below from building it
          // again.
          ot.setNew(false);
          if (c != null)
            if (complexF == null)
              new MetaFamilyComplex(this, c, 0, FieldRole.FIELD, 0, cxf);
            else
              new MetaFamilyComplex(this, (ComplexField)complexF, 0, FieldRole.FIELD, 0, cxf);
          else
            new MetaFamilyTable(this, ot, cxf);
        }
        else
          reopen.add(cxf);
      }
    // take care of the deferred contexts
    for (ContextFamily cxf : reopen) {
      // Deferred contexts run after the first pass, so the table node that owns the field may
      // already exist.
      MetaObject mo = ppp.getMetaObject(cxf.nativeName);
      mo.setNew(false);
      MetaField mf = cxf.metaPath.resolve(mo, false);
      ComplexField cf = (ComplexField)mf;
      if (!cf.metaPath.equals(cxf.metaPath)) {  // resolved at another path: swap in a copy at the context's path
        ComplexField old = cf;
        cf = cf.copyOf(builder.finalNames, false, cxf.metaPath);
        old.getContainer().swap(old, cf);
      }
      // The schema node is the fallback parent when no child node holds the field's owner.
      FieldNode parent = this; // default schema
      for (FieldNode fn : children)
        if (fn.field == cf.owner) {
          parent = fn;
          break;
        }
      new MetaFamilyComplex(parent, cf, 0, FieldRole.FIELD, 0, cxf);
    }
    // now drill down the rest of the objects
    boolean usesSchemaTool = builder.context.usesSchemaTool();
    // With the schema tool, only new objects are built here, and hidden objects are always
    // skipped.
    for (MetaObject ot : ppp.getMetaObjects()) {
      if (usesSchemaTool && !ot.isNew())
        continue;
      if (builder.hideObject(ot))
        continue;
      new MetaFamilyTable(this, ot, null);
    }
    builder.nodesByObject.put(field, this);
  }
}
