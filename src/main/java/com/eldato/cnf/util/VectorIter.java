/*
 * Walks a Vector by index, reading size() and get() on each step under a private lock. It throws
 * IllegalStateException past the end and refuses remove.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class VectorIter<T> implements Iterator<T> {

	private final Object LOCK = new Object();
	private int fIndex = 0;
	private Vector<T> fVector;
	
	public VectorIter(Vector<T> pVector) {
		super();
		fVector = pVector;
	}

	public boolean hasNext() {
		synchronized(LOCK) {
			return fIndex < fVector.size();
		}
	}
	
	public T next() {
		synchronized(LOCK) {
			if (!hasNext()) {
				throw new IllegalStateException("VectorIter.next");
			}
			T wAnswer = fVector.get(fIndex);
			fIndex++;
			return wAnswer;
		}
	}
	
	public void remove() {
		throw new UnsupportedOperationException("VectorIter.remove()");
	}
	
}
