/*
 * Stores a Random, a counter and a seed string passed to its constructor, and has no other
 * methods.
 */
package com.dravator.uaesdk.seed;

import java.util.Random;

public class RandomSeedHolder {
	private String seed = "";
	private Random random;
	private int count;
	public RandomSeedHolder(Random random,int counter,String seed) {
		this.random = random;
		this.count = counter;
		this.seed = seed;
	}
}
