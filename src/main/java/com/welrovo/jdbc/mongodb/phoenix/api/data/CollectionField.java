/*
 * Holds an ordered list of child elements for list-like data. The list may have null slots, which
 * addOrReuse can fill. The text form is a bracketed, comma-separated list of the children without
 * their names.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionField extends DataElement {
  /**
   * Entries may be null. getItems and its alias return this live list, so a caller's changes show
   * up here.
   */
  List<DataElement> items;

  CollectionField(final String name) {
    super(name);
    items = new ArrayList<>();
  }

  /**
   * count is only the starting capacity; the list still starts empty.
   */
  CollectionField(final String name, final int count) {
    super(name);
    items = new ArrayList<>(count);

  }

  public void add(DataElement item) {
    addOrReuse(item, false);
  }

  /**
   * With allowReuse, the first null slot is overwritten; otherwise, or when there is no null slot,
   * the item is appended. Example: with items [a, null, c], reuse true sets index 1 and returns 1,
   * while reuse false appends and returns 3.
   */
  public int addOrReuse(DataElement item, final boolean allowReuse) {
    int size = items.size();
    int index = size;
    if (allowReuse) {
      for (int idx = 0; idx < index; idx++) {
        if (null == items.get(idx)) {
          index = idx;
          break;
        }
      }
    }
    if (index == size) {
      items.add(item);
    } else {
      items.set(index, item);
    }
    return index;
  }

  public DataElement getItem(int index) {
    return items.get(index);
  }

  public List<DataElement> getItems() {
    return items;
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    if (withName) {
      appendName(buffer);
    }
    buffer.append('[');
    boolean first = true;
    for (DataElement el : items) {
      if (first)
        first = false;
      else
        buffer.append(',');
      // A null slot is printed as null, so positions stay aligned with indexes.
      if (el == null) {
        buffer.append("null");
        continue;
      }
      // Children are printed without names, because a list position has no key.
      el.appendTo(buffer, false);
    }
    buffer.append(']');
    return buffer;
  }

  /** Same as getItem. */
  public DataElement get(int index) {
    return getItem(index);
  }

  /** Same as getItems. */
  public List<DataElement> getElements() {
    return getItems();
  }

  /** Same as getItem. */
  public DataElement getElement(int index) {
    return getItem(index);
  }
}
