/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): one variation of an
 * experiment, as the datafile declares it.
 */
package com.optimizely.ab.config;

public class Variation {

    private final String id;
    private final String key;

    public Variation(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public String getId() {
        return this.id;
    }

    /**
     * @return true if this variation has the given key
     */
    public boolean is(String otherKey) {
        return this.key.equals(otherKey);
    }

    @Override
    public String toString() {
        return "Variation{id=" + this.id + ", key=" + this.key + "}";
    }
}
