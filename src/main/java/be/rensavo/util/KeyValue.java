/*
 * Immutable pair holding a value under a primitive long key; both are set once in the constructor
 * and only read afterwards.
 */
package be.rensavo.util;

/**
 * A value stored under a long key.
 */
public class KeyValue<T> {

    private final long key;
    private final T value;

    public KeyValue(long key, T value) {
        this.key = key;
        this.value = value;
    }

    public long getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

}
