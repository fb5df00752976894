/*
 * Narrows a four-value tuple to non-null values. Each getter override only delegates to the base
 * tuple and adds a non-null annotation, so callers need no null checks. The constructor marks all
 * four arguments non-null in the same way.
 */
package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * Tuple of four values that are never null
 *
 * @param <T1>
 * @param <T2>
 * @param <T3>
 * @param <T4>
 */
public class Tuple4NN<T1, T2, T3, T4> extends Tuple4<T1, T2, T3, T4> {

    public Tuple4NN(final @NonNull T1 _value1, final @NonNull T2 _value2, final @NonNull T3 _value3, final @NonNull T4 _value4) {
        super(_value1, _value2, _value3, _value4);
    }

    @Override
    public @NonNull T1 get1() {
        return super.get1();
    }

    @Override
    public @NonNull T2 get2() {
        return super.get2();
    }

    @Override
    public @NonNull T3 get3() {
        return super.get3();
    }

    @Override
    public @NonNull T4 get4() {
        return super.get4();
    }
}
