/*
 * Holds one node of a tree built over metadata elements and derives two names from it: a column or
 * table name from buildName, and a tagged path from getNativeName, which toString returns. Both
 * climb to ancestors by looking up a field's parent field, or else its owner, in the builder's
 * nodesByObject map. buildName caches its result in finalName and passes the string it builds,
 * with the shared usedNames set, to MetaMapBuilder.buildUniqueName. Fields queued on a node become
 * child nodes when createPendingChildren drains the queue.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.core.EnglishInflector;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

abstract class FieldNode {
	protected final MetaMapBuilder context;
	protected final FieldNode parent;
	/**
	 * Position among siblings; unnamed segments use index + 1, and repeated nodes add a further
	 * position from it.
	 */
	protected final int index;
	/**
	 * When true, both names get an extra array position segment for this node.
	 */
	protected final boolean repeated;
	protected final MetaElement source;
	protected final FieldRole origin;
	protected final ColumnSpec entityRef;
	protected List<FieldNode> children;
	protected ComplexField complexField;
	/**
	 * Path kind that picks the naming branch in buildName and is appended to getNativeName.
	 */
	protected MetaPathKind destiny;
	/**
	 * Cached name; once set, buildName returns it unchanged and only books it in usedNames.
	 */
	protected String finalName;
	/**
	 * Queue of fields waiting to become children; createPendingChildren drains it from the head.
	 */
	protected Deque<PendingField> pending = new LinkedList<>();
	/*
	 * The names the node kinds use for the same parts: builder is the context, role the origin,
	 * field and element the source, columnSpec the entity reference and pendingFields the pending
	 * queue.
	 */
	protected final MetaMapBuilder builder;
	protected final FieldRole role;
	protected final MetaElement field;
	protected final MetaElement element;
	protected final ColumnSpec columnSpec;
	protected Deque<PendingField> pendingFields;
	/** Name of the schema or table family this node roots, when it roots one. */
	protected String contextName;
	/** Complex field whose path overrides the table's base path, when set. */
	protected ComplexField mapping;

	protected FieldNode(MetaMapBuilder context, FieldNode parent, int index, boolean repeated, MetaElement source, FieldRole origin, FamilyContext entityRef) {
		this.context = context;
		this.parent = parent;
		this.index = index;
		this.repeated = repeated;
		this.source = source;
		this.origin = origin;
		// The reference is kept only when the passed context is a ColumnSpec, otherwise it is
		// null.
		this.entityRef = entityRef instanceof ColumnSpec ? (ColumnSpec)entityRef : null;
		this.builder = context;
		this.role = origin;
		this.field = source;
		this.element = source;
		this.columnSpec = this.entityRef;
		// Both fields point to the same deque, so polling one drains the other.
		this.pendingFields = this.pending;
	}

	/**
	 * True only for a VARIANT holding at least one LIST whose first member is simple.
	 */
	protected boolean isVariantWithSimpleList(ComplexField complex) {
		if (complex.getComplexType() == ComplexKind.VARIANT) {
			for (MetaField item : complex.getMembers()) {
				if (item instanceof ComplexField) {
					ComplexField itemComplex = (ComplexField)item;
					if (itemComplex.getComplexType() == ComplexKind.LIST && itemComplex.getMember(0).isSimple()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Numbers the children after the given index and returns the last one used: from 3 with two
	 * queued fields they get 4 and 5, and 5 comes back. A structural origin passes to the
	 * children; otherwise each is PRIMARY or FIELD by its own key ordinal. Simple fields get
	 * destiny FIELD; complex ones get the queued position plus one.
	 */
	protected int createPendingChildren(int index) {
		for (PendingField pendingChild = this.pending.pollFirst(); pendingChild != null; pendingChild = this.pending.pollFirst()) {
			++index;
			FieldRole linkKind = this.origin;
			if (!linkKind.isStructural()) {
				linkKind = this.resolveKind(pendingChild.node);
			}

			if (pendingChild.node.isSimple()) {
				new MetaFamilySimple(this, pendingChild.node, index, linkKind, MetaPathKind.FIELD, (ColumnSpec)null);
			} else {
				new MetaFamilyComplex(this, (ComplexField)pendingChild.node, index, linkKind, pendingChild.position + 1, (ColumnSpec)null);
			}
		}

		return index;
	}

	protected abstract TableType getNodeType();

	/**
	 * Skips member 0 and returns the next free index, unlike createPendingChildren: from 5 with
	 * members 2 and 4 echoed, they get 5 and 6 and 7 comes back.
	 */
	protected int addEchoedMembers(FieldNode parent, ComplexField complex, int index) {
		for (int i = 1; i < complex.getMemberCount(); ++i) {
			if (complex.getMember(i).isEchoed()) {
				this.addFieldNode(parent, complex.getMember(i), index++);
			}
		}

		return index;
	}

	protected void addFieldNode(FieldNode parent, MetaField keyField, int index) {
		new MetaFamilySimple(parent, keyField, index, FieldRole.FIELD, MetaPathKind.FIELD, (ColumnSpec)null);
	}

	private boolean isRepeated() {
		return this.repeated;
	}

	protected void addChild(FieldNode newChild) {
		this.children.add(newChild);
	}

	/**
	 * A plain field in a SET or LIST gives its own name, or empty when artificial; a complex field
	 * there that is not normalized gives empty. Otherwise, with conditional set and no plurality
	 * asked, a cached finalName wins; else the builder's finalNames entry is used, an artificial
	 * one being swapped for finalName before pluralizing or singularizing when a plurality is
	 * asked and allowed.
	 */
	private String getNameVariant(Boolean pluralize, boolean conditional) {
		if (this.source instanceof BaseMetaField) {
			BaseMetaField tupleField = (BaseMetaField)this.source;
			ComplexField holder = tupleField.parentField;
			if (holder != null && (holder.complexType == ComplexKind.SET || holder.complexType == ComplexKind.LIST)) {
				return MetaElement.isArtificialName(this.source.name) ? "" : this.source.name;
			}
		} else if (this.source instanceof ComplexField) {
			ComplexField complex = (ComplexField)this.source;
			if (complex.getNormalizationHint(this.context.schemaFormat, this.context.arrayNormalizationThreshold, this.origin.isStructural()) != NormalizationHint.NORMALIZE) {
				ComplexField holder = complex.parentField;
				if (holder != null && (holder.complexType == ComplexKind.SET || holder.complexType == ComplexKind.LIST)) {
					return "";
				}
			}
		}

		if (conditional && this.finalName != null && pluralize == null) {
			return this.finalName;
		} else {
			String name = this.context.finalNames.get(this.source);
			if (pluralize != null && this.context.context.allowChangeToPluralityOfName()) {
				if (MetaElement.isArtificialName(name)) {
					name = this.finalName;
				}

				name = pluralize ? EnglishInflector.pluralize(name) : EnglishInflector.singularize(name);
			}

			return name;
		}
	}

	/**
	 * Joins this node's and its ancestors' name parts with underscores, innermost last. A
	 * nameQualifier of -2 asks for a base name from an ancestor; for POSITION nodes it is the
	 * number written after positionName. NORMALIZED and UNWOUND nodes use the second walk, which
	 * climbs only while the name so far is taken; all others use the first, whose stop rules
	 * depend on the origin and on the parent met.
	 */
	String buildName(Set<String> usedNames, int nameQualifier) {
		String baseName;
		if (this.finalName != null) {
			baseName = this.finalName;
			usedNames.add(baseName);
			return baseName;
		} else if (this.source instanceof MetaObject) {
			this.finalName = MetaMapBuilder.buildUniqueName(this.context, this.getNameVariant((Boolean)null, true), usedNames, true);
			return this.finalName;
		} else {
			baseName = "";
			// Setting 1 borrows the nearest object ancestor's cached finalName, setting 2 that of
			// the nearest ancestor with a real name.
			if (nameQualifier == -2) {
				FieldNode ancestorNode = this.parent;
				switch(this.context.qualifyNormalizedNames) {
				case 1:
					while(!(ancestorNode.source instanceof MetaObject)) {
						ancestorNode = ancestorNode.parent;
					}

					baseName = ancestorNode.finalName;
					break;
				case 2:
					while(MetaElement.isArtificialName(ancestorNode.source.name)) {
						ancestorNode = ancestorNode.parent;
					}

					baseName = ancestorNode.finalName;
					break;
				default:
					break;
				}
			}

			StringBuilder builder = new StringBuilder();
			FieldNode current = this;
			boolean hasSegment = false;
			if (this.destiny != MetaPathKind.NORMALIZED && this.destiny != MetaPathKind.UNWOUND) {
				boolean keepAscending = true;
				boolean dynamicArtifact = false;
				boolean anchored = false;
				boolean isPosition = current.destiny == MetaPathKind.POSITION;
				boolean isHierarchy = current.destiny == MetaPathKind.HIERARCHY;
				boolean previousUnnamed = false;
				// inherited fields take at most two named levels from their ancestors
				int namedLevelsLeft = !isPosition && !isHierarchy && this.origin == FieldRole.INHERITED ? 2 : 0;
				if (isPosition) {
					// Inserts run in reverse, so for a positionName p and qualifier 2 the builder
					// reads p_2.
					builder.insert(0, nameQualifier).insert(0, '_').insert(0, this.context.positionName);
					hasSegment = true;
				} else if (isHierarchy) {
					FieldContainer container = ((MetaField)this.source).getContainer();
					String explicitName = this.findPrimaryKeyName();
					// A field sitting directly in its parent's object gets
					// container_generated_key, leaving out a container name of "0", and no
					// ancestors are walked.
					if (container.equals(this.parent.source)) {
						builder.insert(0, explicitName);
						prependSegment(builder, "generated");
						String segment = this.context.nodesByObject.get(container).getNameVariant(Boolean.valueOf(false), true);
						if (!"0".equals(segment)) {
							prependSegment(builder, segment);
						}

						current = null;
					} else {
						builder.insert(0, explicitName);
						hasSegment = true;
					}
				}

				FieldNode next;
				for (; current != null; current = next) {
					if (current.destiny == MetaPathKind.JSONIFIED || current.destiny == MetaPathKind.RAWDATA) {
						dynamicArtifact = true;
					}

					String variant = current.getNameVariant((Boolean)null, false);
					boolean unnamed = true;
					if (current.destiny != MetaPathKind.POSITION && current.destiny != MetaPathKind.HIERARCHY) {
						if (!variant.isEmpty() && !MetaElement.isArtificialName(variant)) {
							unnamed = false;
							ComplexField complex = current.source instanceof ComplexField ? (ComplexField)current.source : null;
							// Pluralizes an unwound complex above the start node, a tuple, any
							// object, and a complex other than UDT or VARIANT right below an
							// unnamed level; once one level is pluralized, dynamicArtifact keeps
							// higher levels singular as given.
							boolean pluralize = complex != null && current.destiny == MetaPathKind.UNWOUND && current != this
									|| complex != null && complex.complexType == ComplexKind.TUPLE
									|| previousUnnamed && complex != null && complex.complexType != ComplexKind.UDT && complex.complexType != ComplexKind.VARIANT
									|| current.source instanceof MetaObject;
							if (dynamicArtifact || this.origin == FieldRole.INHERITED) {
								pluralize = false;
							}

							prependSegment(builder, current.getNameVariant(pluralize ? Boolean.valueOf(true) : null, true));
							dynamicArtifact |= pluralize;
							hasSegment = true;
							anchored = false;
							if (current.destiny == MetaPathKind.FIELD || current.destiny == MetaPathKind.NORMALIZED || current.destiny == MetaPathKind.UNWOUND) {
								namedLevelsLeft--;
							}
						} else if (!isNonTupleRef(current.source)) {
							prependNumber(builder, current.index + 1);
						}
					} else {
						anchored = true;
					}

					if (current.isRepeated()) {
						// With flattenArrayBase 1, a repeated node at index 3 adds 3.
						prependNumber(builder, current.index - 1 + this.context.flattenArrayBase);
					}

					previousUnnamed = unnamed;
					next = null;
					// Only field sources have a parent to climb to; any other source ends the
					// walk.
					if (current.source instanceof MetaField) {
						next = this.context.nodesByObject.get(this.resolveSource(current.source));
						// Inherited names stop after two named levels, or, for position and
						// hierarchy names, at the first level that is not anchored.
						if (this.origin == FieldRole.INHERITED) {
							if (!isPosition && !isHierarchy) {
								if (namedLevelsLeft == 0) {
									keepAscending = false;
								}
							} else if (!anchored) {
								keepAscending = false;
							}
						} else if (this.source instanceof BaseMetaField && ((BaseMetaField)this.source).label != null) {
							String computedName = builder.toString();
							if (this.context.useUpperCase()) {
								computedName = computedName.toUpperCase();
							}

							if (!usedNames.contains(computedName)) {
								keepAscending = false;
							}
						} else if (next.origin != FieldRole.ADDED) {
							if (next.source instanceof MetaObject) {
								next = null;
							} else if (next.destiny == MetaPathKind.UNWOUND) {
								keepAscending = false;
							} else if (next.destiny == MetaPathKind.NORMALIZED) {
								keepAscending = false;
								MetaElement nextSource = next.source;
								if (nextSource instanceof ComplexField && ((ComplexField)nextSource).getNormalizationHint(this.context.schemaFormat, this.context.arrayNormalizationThreshold, next.origin.isStructural()) == NormalizationHint.FLATTEN) {
									keepAscending = true;
								}
							}
						}
					}

					// A stop only takes effect once some segment is written, so an unnamed start
					// still borrows a parent's name; KEY and VALUE nodes stop at once.
					if (!keepAscending && (hasSegment && builder.length() > 0 || this.destiny == MetaPathKind.KEY || this.destiny == MetaPathKind.VALUE)) {
						next = null;
					}
				}

				switch(this.destiny) {
				case KEY:
					if (builder.length() == 0) {
						builder.append("key");
					}
					break;
				case VALUE:
					if (builder.length() == 0) {
						builder.append("value");
					}
					break;
				default:
					break;
				}
			} else {
				// walk up the parents until the collected name is no longer taken
				while (current != null) {
					String variant = current.getNameVariant((Boolean)null, false);
					if (!MetaElement.isArtificialName(variant)) {
						String fieldName = current.getNameVariant((Boolean)null, true);
						if (!"0".equals(fieldName)) {
							prependSegment(builder, fieldName);
						}

						hasSegment = true;
					} else if (isTupleRef(current.source) || current.destiny == MetaPathKind.POSITION || current.destiny == MetaPathKind.HIERARCHY) {
						prependNumber(builder, current.index + 1);
					}

					if (current.isRepeated()) {
						prependNumber(builder, current.index);
					}

					// With a base name only this node's own part is collected before the base name
					// goes in front.
					if (baseName.isEmpty() && current.source instanceof MetaField) {
						current = this.context.nodesByObject.get(this.resolveSource(current.source));
					} else {
						current = null;
					}

					if (hasSegment && !usedNames.contains(builder.toString())) {
						break;
					}
				}

				if (!baseName.isEmpty()) {
					prependSegment(builder, baseName);
				}
			}

			// shorten overlong names by dropping leading segments, then by cutting
			String name = builder.toString();
			// 95 is the code of '_', the separator prependSegment writes; a 140-character name
			// loses leading segments until it fits in 128, and one with no '_' left is cut to 120
			// characters.
			int pos = name.indexOf(95);

			while(name.length() > 128 && pos > -1) {
				name = name.substring(pos + 1);
				pos = name.indexOf(95);
			}

			if (name.length() > 128) {
				name = name.substring(0, 120);
			}

			this.finalName = MetaMapBuilder.buildUniqueName(this.context, name, usedNames, this.destiny != MetaPathKind.POSITION);
			return this.finalName;
		}
	}

	/**
	 * Climbs to the nearest TABLE node, this one included, and returns its first PRIMARY child's
	 * name, or id when there is none.
	 */
	private String findPrimaryKeyName() {
		FieldNode current;
		for(current = this; current.getNodeType() != TableType.TABLE; current = current.parent) {
		}

		for (FieldNode child : current.children) {
			if (child.origin == FieldRole.PRIMARY) {
				return child.source.name;
			}
		}

		return "id";
	}

	/**
	 * Adds no '_' when the builder is empty or already starts with one: b becomes a_b, empty
	 * becomes a.
	 */
	private StringBuilder prependSegment(StringBuilder builder, String segment) {
		if (builder.length() > 0 && builder.charAt(0) != '_') {
			builder.insert(0, '_');
		}

		builder.insert(0, segment);
		return builder;
	}

	private StringBuilder prependNumber(StringBuilder builder, int number) {
		return this.prependSegment(builder, Integer.toString(number));
	}

	/**
	 * Each level is its type tag then its name, or index + 1 when unnamed, with a repeated level
	 * at index 2 written name[2]; levels are joined by dots, so an object users holding field name
	 * ends in <O>users.<F>name before the ':' suffix.
	 */
	public String getNativeName() {
		StringBuilder builder = new StringBuilder();
		FieldNode current = this;

		while (current != null) {
			if (builder.length() > 1) {
				builder.insert(0, '.');
			}

			if (current.isRepeated()) {
				builder.insert(0, "[]").insert(1, current.index);
			}

			if (!MetaElement.isArtificialName(current.source.name)) {
				builder.insert(0, current.source.name);
			} else if (!isNonTupleRef(current.source)) {
				builder.insert(0, current.index + 1);
			}

			builder.insert(0, typeTag(current.source));
			if (current.source instanceof MetaField) {
				current = this.context.nodesByObject.get(this.resolveSource(current.source));
				continue;
			}

			if (current.source instanceof MetaObject) {
				// An object climbs to its owner's node; a package ends the walk.
				current = this.context.nodesByObject.get(((MetaObject)current.source).owner);
				continue;
			}

			if (current.source instanceof MetaPackage) {
				current = null;
			}
		}

		// The destiny is always appended. Structural origins also add "*" and the role name.
		builder.append(':').append(this.destiny);
		if (this.origin.isStructural()) {
			builder.append('*').append(this.origin.name());
		}

		return builder.toString();
	}

	/**
	 * Tags a complex field by its complex type, and gives nothing for null.
	 */
	private static String typeTag(MetaElement source) {
		if (source instanceof MetaPackage) {
			return "<P>";
		} else if (source instanceof MetaObject) {
			return "<O>";
		} else if (source instanceof ComplexField) {
			return '<' + ((ComplexField)source).complexType.toString() + '>';
		} else if (source instanceof BaseMetaField) {
			return "<F>";
		} else {
			return source == null ? "" : "<X>";
		}
	}

	/**
	 * PRIMARY when the field has a key ordinal of zero or more, FIELD otherwise.
	 */
	protected FieldRole resolveKind(MetaField nestedField) {
		return nestedField.getPrimaryKeyOrdinal() >= 0 ? FieldRole.PRIMARY : FieldRole.FIELD;
	}

	/**
	 * Expects a MetaField; the result is the key its parent node is stored under in nodesByObject.
	 */
	private MetaElement resolveSource(MetaElement source) {
		return ((MetaField)source).parentField == null ? ((MetaField)source).owner : ((MetaField)source).parentField;
	}

	/**
	 * True only for a field whose parent field, or owner at top level, is a TUPLE complex.
	 */
	private boolean isTupleRef(MetaElement fieldsource) {
		if (!(fieldsource instanceof MetaField)) {
			return false;
		} else {
			MetaField field = (MetaField)fieldsource;
			MetaElement ownerObj = field.parentField == null ? field.owner : field.parentField;
			if (ownerObj instanceof ComplexField) {
				ComplexField complex = (ComplexField)ownerObj;
				return complex.complexType == ComplexKind.TUPLE;
			} else {
				return false;
			}
		}
	}

	/**
	 * Mirror of isTupleRef for non-TUPLE complexes; both are false for non-fields and for fields
	 * whose container is not complex.
	 */
	private boolean isNonTupleRef(MetaElement fieldsource) {
		if (!(fieldsource instanceof MetaField)) {
			return false;
		} else {
			MetaField field = (MetaField)fieldsource;
			MetaElement ownerObj = field.parentField == null ? field.owner : field.parentField;
			if (ownerObj instanceof ComplexField) {
				ComplexField complex = (ComplexField)ownerObj;
				return complex.complexType != ComplexKind.TUPLE;
			} else {
				return false;
			}
		}
	}

	@Override
	public String toString() {
		return this.getNativeName();
	}

	/**
	 * Builds and books the node's name; see buildName. A node the map file names (its family's
	 * rename, booked beforehand) keeps that name.
	 */
	String assignName(Set<String> usedNames, int nameQualifier) {
		// Only an unset finalName is seeded, so a name already built is kept over contextName.
		if (this.finalName == null && this.contextName != null)
			this.finalName = this.contextName;
		return buildName(usedNames, nameQualifier);
	}

	/** Adds a table family built under this node as its child. */
	void attachFamily(MetaFamilyTable family) {
		// The constructor leaves children unset, so the list is created on first use.
		if (this.children == null)
			this.children = new LinkedList<FieldNode>();
		addChild(family);
	}
}
