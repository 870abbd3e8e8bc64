/*
 * Exposes one column of an ArrayMapBase as a live Collection: every read and removal goes straight
 * to the backing table at column 1, so changes show up in the map. Adding is rejected because a
 * value cannot be inserted without a key.
 */
package ks.cm.antivirus.cache;

import java.util.Collection;
import java.util.Iterator;

final class ValuesView implements Collection {
    final ArrayMapBase table;

    ValuesView(ArrayMapBase table) {
        this.table = table;
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Empties the whole backing map, keys included.
        this.table.clearAll();
    }

    @Override
    public boolean contains(Object o) {
        return this.table.indexOfValue(o) >= 0;
    }

    @Override
    public boolean containsAll(Collection collection) {
        Iterator iterator = collection.iterator();
        do {
            if (!iterator.hasNext())
                return true;
        } while (contains(iterator.next()));
        return false;
    }

    @Override
    public boolean isEmpty() {
        return table.getSize() == 0;
    }

    @Override
    public Iterator iterator() {
        return new ColumnIterator(table, 1);
    }

    @Override
    public boolean remove(Object o) {
        int index = table.indexOfValue(o);
        if (index >= 0) {
            // Removing a value also removes its key from the backing table.
            table.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection collection) {
        int n = table.getSize();
        boolean modified = false;
        // After removeAt, later entries shift down one slot, so i and n are decremented to recheck
        // the same index; e.g. values [a,b,c] removing b leaves c at index 1, which is tested
        // next.
        for (int i = 0; i < n; ++i) {
            if (!collection.contains(table.getEntry(i, 1)))
                continue;
            table.removeAt(i);
            --n;
            --i;
            modified = true;
        }
        return modified;
    }

    @Override
    public boolean retainAll(Collection collection) {
        int n = table.getSize();
        boolean modified = false;
        // Same shifting loop as removeAll, but drops entries whose value is not in the argument.
        for (int i = 0; i < n; ++i) {
            if (collection.contains(table.getEntry(i, 1)))
                continue;
            table.removeAt(i);
            --n;
            --i;
            modified = true;
        }
        return modified;
    }

    @Override
    public int size() {
        return table.getSize();
    }

    @Override
    public Object[] toArray() {
        return table.toNewArray(1);
    }

    @Override
    public Object[] toArray(Object array[]) {
        // Delegates to the table, which fills the given array with column 1 or supplies one of the
        // same type.
        return table.toTypedArray(array, 1);
    }
}
