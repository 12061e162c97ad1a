/*
 * Stand-in for the maker's shared collections library, which no package registry serves:
 * only the members this module calls.
 */
package com.assaabloy.stg.commons.collections;

/**
 * Turns an input into an output.
 */
public interface Transformer<I, O> {

    O transform(I input);
}
