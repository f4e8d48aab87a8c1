package org.brametro.tools;

/**
 * Wraps an object so that a subclass can add an interface to it; two adapters are equal when
 * their wrapped objects are.
 *
 * @param <T> type of the wrapped object
 */
public class Adapter<T> {

    private final T adaptee;

    public Adapter(T adaptee) {
        this.adaptee = adaptee;
    }

    public T getAdaptee() {
        return adaptee;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final Object other = ((Adapter<?>) obj).adaptee;
        return adaptee == null ? other == null : adaptee.equals(other);
    }

    @Override
    public int hashCode() {
        return adaptee == null ? 0 : adaptee.hashCode();
    }
}
