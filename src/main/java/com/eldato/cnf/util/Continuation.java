package com.eldato.cnf.util;

/**
 * Receiver of an answer of type T that a data source gives later rather than returning it.
 */
public interface Continuation<T>
{
}
