package com.eldato.cnf.spec;

/**
 * A component the user enters a value into; entrySeq is its place in the entry order.
 */
public interface EntryCapable {

    public int entrySeq();
}
