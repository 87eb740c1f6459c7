/*
 * Builds boolean bindings over Boolean observables that may hold null. Each static factory returns
 * an anonymous subclass that registers its sources with bind in an instance initializer,
 * recomputes in computeValue after an invalidation, and removes its listeners in dispose. The
 * instance methods pass this as the first operand, so calls can be chained, as in a.and(b).not().
 */
package com.talvora.syntheticafx.binding;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableValue;

/**
 * A BooleanBinding whose combinators accept ObservableValue&lt;Boolean&gt;
 * sources that may hold null.
 * 
 * For <code>and</code> and <code>or</code>, a null source value makes the
 * result false; <code>not</code> of a null value is true.
 * <code>isEqualTo</code> and <code>isNotEqualTo</code> compare the source
 * values by reference.
 * 
 *
 */
public abstract class BooleanObjectBinding extends BooleanBinding {

    /**
     * Here the other operand must be an ObservableObjectValue, while the static forms accept any
     * ObservableValue of Boolean.
     */
    public BooleanObjectBinding and(final ObservableObjectValue<Boolean> other) {
        return and(this, other);
    }

    public BooleanObjectBinding or(final ObservableObjectValue<Boolean> other) {
        return or(this, other);
    }

    @Override
    public BooleanObjectBinding not() {
        return not(this);
    }

    public BooleanObjectBinding isEqualTo(final ObservableObjectValue<Boolean> other) {
        return isEqualTo(this, other);
    }

    public BooleanObjectBinding isNotEqualTo(final ObservableObjectValue<Boolean> other) {
        return isNotEqualTo(this, other);
    }

    public static BooleanObjectBinding and(final ObservableValue<Boolean> ov1,
            final ObservableValue<Boolean> ov2) {
        return new BooleanObjectBinding() {
            {
                bind(ov1, ov2);
            }

            @Override
            public void dispose() {
                // Removes the listeners added in the initializer, so the sources stop invalidating
                // this binding.
                unbind(ov1, ov2);
            }

            @Override
            protected boolean computeValue() {
                final Boolean b1 = ov1.getValue();
                final Boolean b2 = ov2.getValue();
                // A null in either source decides the result: and(null, false) and and(null, true)
                // both give false.
                return (b1 == null || b2 == null) ? false : b1 && b2;
            }
        };
    }

    public static BooleanObjectBinding or(final ObservableValue<Boolean> ov1,
            final ObservableValue<Boolean> ov2) {
        return new BooleanObjectBinding() {
            {
                bind(ov1, ov2);
            }

            @Override
            public void dispose() {
                unbind(ov1, ov2);
            }

            @Override
            protected boolean computeValue() {
                final Boolean b1 = ov1.getValue();
                final Boolean b2 = ov2.getValue();
                // Unlike a plain boolean or, a null source gives false even when the other source
                // is true, so or(null, true) is false.
                return (b1 == null || b2 == null) ? false : b1 || b2;
            }
        };
    }

    public static BooleanObjectBinding not(final ObservableValue<Boolean> ov) {
        return new BooleanObjectBinding() {
            {
                bind(ov);
            }

            @Override
            public void dispose() {
                unbind(ov);
            }

            @Override
            protected boolean computeValue() {
                final Boolean b = ov.getValue();
                // Because and(null, x) is false and not(null) is true, not(and(a, b)) is true
                // whenever either source holds null.
                return (b == null) ? true : !b;
            }
        };
    }

    public static BooleanObjectBinding isEqualTo(final ObservableValue<Boolean> ov1,
            final ObservableValue<Boolean> ov2) {
        return new BooleanObjectBinding() {
            {
                bind(ov1, ov2);
            }

            @Override
            public void dispose() {
                unbind(ov1, ov2);
            }

            @Override
            protected boolean computeValue() {
                // Two null values compare equal and give true; null against a non-null value gives
                // false.
                return (ov1.getValue() == ov2.getValue()) ? true : false;
            }
        };
    }

    public static BooleanObjectBinding isNotEqualTo(final ObservableValue<Boolean> ov1,
            final ObservableValue<Boolean> ov2) {
        return new BooleanObjectBinding() {
            {
                bind(ov1, ov2);
            }

            @Override
            public void dispose() {
                unbind(ov1, ov2);
            }

            @Override
            protected boolean computeValue() {
                // Always the exact opposite of isEqualTo for the same pair of values.
                return (ov1.getValue() != ov2.getValue()) ? true : false;
            }
        };
    }

    @Override
    public String toString() {
        // Reads the value only when the binding is valid, so toString never triggers computeValue.
        if (isValid()) {
            return "BooleanObjectBinding [value: " + get() + "]";
        } else {
            return "BooleanObjectBinding [invalid]";
        }
    }
}
