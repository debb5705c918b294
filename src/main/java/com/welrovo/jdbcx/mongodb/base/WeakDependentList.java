package com.welrovo.jdbcx.mongodb.base;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/*
 * Maintains a list of weakly referenced dependent objects.
 */
public class WeakDependentList {

    private static String footprint = "$Revision$";

    /**
     * Holds WeakReferences so that being listed never keeps a dependent alive. Cleared entries
     * stay in the list until they are removed by a purge or by removeDependent.
     */
    private LinkedList list = new LinkedList();
    private boolean needsPurge;

    public WeakDependentList() {
    }

    /**
     * Signal to rebuild the list, and remove references to cleared objects.
     */
    public void markDirty() {
        // Not synchronized. The flag only takes effect at the next addDependent or
        // removeDependent, which are the only callers of purgeCleared.
        needsPurge = true;
    }

    /**
     * Adds the dependent object.
     * 
     * @param dependent the dependent to add; null is ignored
     */
    public synchronized void addDependent(BaseDependent dependent) {
        purgeCleared();
        if (dependent == null)
            return;
        // No duplicate check: adding the same dependent twice stores two entries, and
        // removeDependent drops only the first.
        BaseDependent ptr = dependent;
        WeakReference ref = new WeakReference(ptr);
        list.add(ref);
    }

    /**
     * Removes the specified dependent object from the list.
     * 
     * @param dependent the dependent to remove
     */
    public synchronized void removeDependent(BaseDependent dependent) {
        purgeCleared();
        // Cleared references met before the match are dropped even when the list is not marked
        // dirty.
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            WeakReference ref = (WeakReference) itr.next();
            BaseDependent ptr = (BaseDependent) ref.get();
            if (ptr == null)
                itr.remove();
            else if (ptr == dependent) {
                itr.remove();
                break;
            }
        }
    }

    /**
     * Notifies every dependent that is still referenced to refresh.
     */
    public synchronized void notifyDependents() {
        // refresh runs while this list's lock is held.
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            WeakReference ref = (WeakReference) itr.next();
            BaseDependent ptr = (BaseDependent) ref.get();
            if (ptr != null) {
            	ptr.refresh();
            }
        }
    }

    /**
     * Returns a dependent whose handle matches the handle.
     * 
     * @param handle the handle to look for
     * @return the matching dependent, or null if none matches
     */
    public synchronized BaseDependent findDependent(Object handle) {
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            WeakReference ref = (WeakReference) itr.next();
            BaseDependent ptr = (BaseDependent) ref.get();
            // Handles are compared by identity, not equals.
            if (ptr != null && ptr.getHandle() == handle)
                return ptr;
        }
        return null;
    }

    /**
     * Returns a list of handles to dependents that are still referenced.
     * 
     * @return the handles of the live dependents
     */
    public synchronized LinkedList getOwners() {
        LinkedList oList = new LinkedList();
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            WeakReference ref = (WeakReference) itr.next();
            BaseDependent ptr = (BaseDependent) ref.get();
            if (ptr != null)
                oList.add(ptr.getHandle());
        }
        return oList;
    }

    /**
     * Cleans up cleared weak references when the list was marked dirty.
     */
    private void purgeCleared() {
        // A full scan happens only when the list was marked dirty. The flag is reset either way.
        if (needsPurge) {
            for (Iterator itr = list.iterator(); itr.hasNext();) {
                WeakReference ref = (WeakReference) itr.next();
                BaseDependent ptr = (BaseDependent) ref.get();
                if (ptr == null)
                    itr.remove();
            }
        }
        needsPurge = false;
    }
}
