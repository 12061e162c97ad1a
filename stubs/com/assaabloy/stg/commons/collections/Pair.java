/*
 * Stand-in for the maker's shared collections library, which no package registry serves:
 * only the members this module calls.
 */
package com.assaabloy.stg.commons.collections;

/**
 * Two values held together.
 */
public class Pair<L, R> {

    private final L left;

    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
