/*
 * Narrows a two-value tuple to non-null values. The constructor and the getter overrides only add
 * non-null annotations and delegate to the base tuple.
 */
package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * Tuple of two values that are never null
 *
 * @param <T1>
 * @param <T2>
 */
public class Tuple2NN<T1, T2> extends Tuple2<T1, T2> {

    public Tuple2NN(final @NonNull T1 _value1, final @NonNull T2 _value2) {
        super(_value1, _value2);
    }

    @Override
    public @NonNull T1 get1() {
        return super.get1();
    }

    @Override
    public @NonNull T2 get2() {
        return super.get2();
    }
}
