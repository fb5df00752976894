package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * Generic tuple of two values
 *
 * @param <T1>
 * @param <T2>
 */
public class Tuple2<T1, T2> {

    @Nullable
    private T1 value1;

    @Nullable
    private T2 value2;
    /**
     * Creates a new tuple
     * @param _value1
     * @param _value2
     */
    public Tuple2(final @Nullable T1 _value1, final @Nullable T2 _value2) {
        this.value1 = _value1;
        this.value2 = _value2;
    }

    @Override
    public boolean equals(final @Nullable Object _otherObj) {
        boolean equals = false;
        // A Tuple3 or Tuple4 can equal a Tuple2 here when the first two values match, while the
        // reverse comparison is false, so equals is not symmetric across sizes.
        if ((_otherObj != null) && (_otherObj instanceof Tuple2)) {
            Tuple2<?, ?> otherTuple = (Tuple2<?, ?>) _otherObj;
            equals = Utils.isObjectsEqual(this.value1, otherTuple.value1) && Utils.isObjectsEqual(this.value2, otherTuple.value2);
        }
        return equals;
    }

    /**
     * @return the value1
     */
    public @Nullable T1 get1() {
        return this.value1;
    }

    /**
     * @return the value2
     */
    public @Nullable T2 get2() {
        return this.value2;
    }

    @Override
    public int hashCode() {
        // Sum of member hashes treats nulls as 0; swapping equal-hash values, e.g. (a, b) and (b,
        // a), gives the same hash.
        return ((this.value1 == null) ? 0 : this.value1.hashCode())
                + ((this.value2 == null) ? 0 : this.value2.hashCode());
    }

    /**
     * @param _value1 the value1 to set
     */
    public void set1(final @Nullable T1 _value1) {
        // Tuples are mutable; changing a value while the tuple sits in a hash set or map breaks
        // its lookup.
        this.value1 = _value1;
    }

    /**
     * @param _value2 the value2 to set
     */
    public void set2(final @Nullable T2 _value2) {
        this.value2 = _value2;
    }



}
