/*
 * Immutable holder of two values whose equality and hash are both computed from the two values,
 * with null allowed in either slot.
 */
package com.dravator.uaesdk.device.pairs;

import java.util.Objects;

public class Pair<A,B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    boolean valuesEqual(Object p1, Object p2)
    {
        return Objects.equals(p1,p2);
    }


    @Override
    public boolean equals(Object o){

        if(!(o instanceof Pair)){
            return false;
        }

        Pair p = (Pair) o;

        return valuesEqual(p.first, first) && valuesEqual(p.second, second);
    }

    @Override
    public int hashCode(){
        // Null values hash as 0, so a pair of two nulls hashes to (0 + 527) * 31 + 0 = 16337, and
        // pairs that are equal always get the same hash.
        return (hashOf(first) + 527) * 31 + hashOf(second);
    }

    int hashOf(Object field){
        return field == null ? 0 : field.hashCode();
    }


}
