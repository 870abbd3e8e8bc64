/*
 * Reads rows by index straight from the table, so each hasNext sees the table's current size.
 */
package ks.cm.antivirus.cache;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks one column of an ArrayMapBase; remove() takes the row out of the table. */
final class ColumnIterator implements Iterator {
    private final ArrayMapBase table;
    private final int column;
    private int index;
    private boolean canRemove;

    ColumnIterator(ArrayMapBase table, int column) {
        this.table = table;
        this.column = column;
    }

    @Override
    public boolean hasNext() {
        return index < table.getSize();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        canRemove = true;
        return table.getEntry(index++, column);
    }

    @Override
    public void remove() {
        // canRemove allows one remove per next call, as the Iterator contract asks.
        if (!canRemove) {
            throw new IllegalStateException();
        }
        canRemove = false;
        // Steps index back to the removed row's position, so the next call to next reads that
        // position again.
        table.removeAt(--index);
    }
}
