package com.talvora.syntheticafx.filter;

/**
 * The lower and upper boundary of a match range; a null boundary is open.
 *
 * @param <T> the type of the boundaries
 */
public class Boundaries<T> {

    private final T from;
    private final T to;

    /**
     * Nothing keeps from below to; a reversed range matches nothing under any range rule.
     */
    public Boundaries(T from, T to) {
        this.from = from;
        this.to = to;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }
}
