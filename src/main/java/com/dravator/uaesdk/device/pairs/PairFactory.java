/*
 * Static helper that builds a Pair and lets the compiler infer both type arguments.
 */
package com.dravator.uaesdk.device.pairs;

public final class PairFactory {
    public static <A,B> Pair<A,B> create(A first, B second){
        return new Pair<A,B>(first,second);
    }
}
