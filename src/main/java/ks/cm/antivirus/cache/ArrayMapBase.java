/*
 * Subclasses supply size, cell access and removal, and the two array copies are built on getEntry
 * alone, one column at a time.
 */
package ks.cm.antivirus.cache;

/**
 * A key/value table kept in columns (0 = key, 1 = value), as read by ValuesView and
 * ColumnIterator.
 */
abstract class ArrayMapBase {
    abstract int getSize();

    abstract Object getEntry(int index, int column);

    abstract int indexOfValue(Object value);

    abstract void removeAt(int index);

    abstract void clearAll();

    Object[] toNewArray(int column) {
        Object[] result = new Object[getSize()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getEntry(i, column);
        }
        return result;
    }

    /**
     * Same rule as Collection.toArray(T[]): a too-short array is swapped for a new one of its
     * element type; with 3 rows and a length-5 array, slots 0 to 2 get entries, slot 3 gets null
     * and slot 4 is left alone.
     */
    Object[] toTypedArray(Object[] array, int column) {
        int n = getSize();
        if (array.length < n) {
            array = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), n);
        }
        for (int i = 0; i < n; i++) {
            array[i] = getEntry(i, column);
        }
        if (array.length > n) {
            array[n] = null;
        }
        return array;
    }
}
