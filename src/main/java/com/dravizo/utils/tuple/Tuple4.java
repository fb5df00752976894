package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * Generic tuple of four values
 *
 * @param <T1>
 * @param <T2>
 * @param <T3>
 * @param <T4>
 */
public class Tuple4<T1, T2, T3, T4> extends Tuple3<T1, T2, T3> {

    @Nullable
    private T4 value4;

    /**
     * Creates a new tuple
     * @param _value1
     * @param _value2
     * @param _value3
     * @param _value4
     */
    public Tuple4(final @Nullable T1 _value1, final @Nullable T2 _value2, final @Nullable T3 _value3, final @Nullable T4 _value4) {
        super(_value1, _value2, _value3);
        this.value4 = _value4;
    }

    @Override
    public boolean equals(final @Nullable Object _otherObj) {
        boolean equals = false;
        // Requires the other object to be a Tuple4, then compares the first three values through
        // Tuple3.
        if ((_otherObj != null) && (_otherObj instanceof Tuple4)) {
            Tuple4<?, ?, ?, ?> otherTuple = (Tuple4<?, ?, ?, ?>) _otherObj;
            equals = super.equals(_otherObj) && Utils.isObjectsEqual(this.value4, otherTuple.value4);
        }
        return equals;
    }

    /**
     * @return the value4
     */
    public @Nullable T4 get4() {
        return this.value4;
    }

    @Override
    public int hashCode() {
        // Extends the parent's hash sum with value4, with null counting as 0.
        int result = super.hashCode();
        result += ((this.value4 == null) ? 0 : this.value4.hashCode());
        return result;
    }

    /**
     * @param _value4 the value4 to set
     */
    public void set4(final @Nullable T4 _value4) {
        this.value4 = _value4;
    }



}
