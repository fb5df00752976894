package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * Generic tuple of three values
 *
 * @param <T1>
 * @param <T2>
 * @param <T3>
 */
public class Tuple3<T1, T2, T3> extends Tuple2<T1, T2> {

    @Nullable
    private T3 value3;

    /**
     * Creates a new tuple
     * @param _value1
     * @param _value2
     * @param _value3
     */
    public Tuple3(final @Nullable T1 _value1, final @Nullable T2 _value2, final @Nullable T3 _value3) {
        super(_value1, _value2);
        this.value3 = _value3;
    }

    @Override
    public boolean equals(final @Nullable Object _otherObj) {
        boolean equals = false;
        // Requires the other object to be a Tuple3 at least, then compares the first two values
        // through Tuple2.
        if ((_otherObj != null) && (_otherObj instanceof Tuple3)) {
            Tuple3<?, ?, ?> otherTuple = (Tuple3<?, ?, ?>) _otherObj;
            equals = super.equals(_otherObj) && Utils.isObjectsEqual(this.value3, otherTuple.value3);
        }
        return equals;
    }

    /**
     * @return the value3
     */
    public @Nullable T3 get3() {
        return this.value3;
    }

    @Override
    public int hashCode() {
        // Adds value3's hash to the Tuple2 sum, keeping nulls at 0, so equal tuples hash alike.
        int result = super.hashCode();
        result += ((this.value3 == null) ? 0 : this.value3.hashCode());
        return result;
    }

    /**
     * @param _value3 the value3 to set
     */
    public void set3(final @Nullable T3 _value3) {
        this.value3 = _value3;
    }



}
