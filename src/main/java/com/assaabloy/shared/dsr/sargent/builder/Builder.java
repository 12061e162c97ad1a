/*
 * A single-method generic interface, so a lambda can implement it.
 */
package com.assaabloy.shared.dsr.sargent.builder;

/**
 * Builds an R from an I, with a parameter P.
 */
public interface Builder<I, P, R> {

    R build(I input, P param);
}
