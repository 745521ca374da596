/*
 * Indexed sequence backed by an ArrayList that no method changes after construction. Each
 * operation that alters content (added, inserted, removed, updated) copies the elements into a
 * fresh list and wraps it in a new Vector, leaving the receiver as it was. Reads check bounds and
 * delegate to the list. Iteration goes through VectorIter, which find, map and toString rely on.
 */
package com.eldato.cnf.util;

import java.util.ArrayList;
import java.util.Iterator;

// really an indexed sequence

public final class Vector<T> implements Iterable<T> {

	/**
	 * One shared empty instance is handed out by empty(); because no method alters a Vector, the
	 * one instance serves every element type.
	 */
	private static final Vector<Object> EMPTY = new Vector<Object>();
	
	private final ArrayList<T> fValues;
	
	public Vector() {
		super();
		fValues = new ArrayList<T>(0);
	}
	
	public Vector(Iterable<T> pIter) {
		super();
		ArrayList<T> wValues = new ArrayList<T>();
		for (T t : pIter) {
			wValues.add(t);
		}
		fValues = wValues;
	}
	
	public Vector(T... pValues) {
		super();
		ArrayList<T> wValues = new ArrayList<T>(pValues.length);
		for (T t : pValues) {
			wValues.add(t);
		}
		fValues = wValues;
	}
	
	/**
	 * Adopts the given list without copying, so the caller must build the list for this Vector
	 * alone and keep no other reference to it.
	 */
	private Vector(ArrayList<T> pValues) {
		super();
		fValues = pValues;
	}	
	
	public static final <U> Vector<U> empty() {
		return (Vector<U>) EMPTY;
	}
	
	/**
	 * Copies the current elements plus pElem into a list one larger, so [a,b].added(c) gives
	 * [a,b,c] while [a,b] stays unchanged.
	 */
	public Vector<T> added(T pElem) {
		ArrayList<T> wValues = new ArrayList<T>(fValues.size()+1);
		wValues.addAll(fValues);
		wValues.add(pElem);
		return new Vector<T>(wValues);
	}	

	public Vector<T> added(Iterable<T> pIter) {
		ArrayList<T> wValues = new ArrayList<T>(fValues.size()+1);
		wValues.addAll(fValues);
		for (T t : pIter) {
			wValues.add(t);
		}
		return new Vector<T>(wValues);		
	}
	
	public Option<T> find(Predicate<T> pPredicate) {
		Option<T> wAnswer = None.none();
		for (T t : this) {
			if (pPredicate.eval(t)) {
				wAnswer = new Some<T>(t);
				break;
			}
		}
		return wAnswer;		
	}
	
	/**
	 * Gives the position of the first match, or -1 when nothing matches or the Vector is empty.
	 */
	public int findIndex(Predicate<T> pPredicate) {
		int wAnswer = -1;
		for (int i=0; i < fValues.size(); i++) {
			if (pPredicate.eval(fValues.get(i))) {
				wAnswer = i;
				break;
			}
		}
		return wAnswer;		
	}
	
	public T get(int pIndex) {
		if (pIndex < 0 || pIndex >= fValues.size()) {
			throw new IndexOutOfBoundsException("get " + pIndex);
		}
		return fValues.get(pIndex);
	}
	
	public int indexOf(T pElem) {
		return fValues.indexOf(pElem);
	}
	
	/**
	 * pIndex may equal size(), which appends; a negative index passes this check but makes
	 * ArrayList.add throw IndexOutOfBoundsException.
	 */
	public Vector<T> inserted(int pIndex, T pElem) {
		if (pIndex > fValues.size()) {
			throw new IndexOutOfBoundsException("inserted " + pIndex);
		}
		ArrayList<T> wValues = new ArrayList<T>(fValues.size()+1);
		wValues.addAll(fValues);
		wValues.add(pIndex, pElem);		
		return new Vector<T>(wValues);		
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public boolean isNotEmpty() {
		return !isEmpty();
	}
		
	public Iterator<T> iterator() {
		return new VectorIter<T>(this);
	}

	/**
	 * Unlike get, an empty Vector yields null here instead of an exception.
	 */
	public T last() {
		return size() != 0 ? get(size() - 1) : null;
	}	
	
	public <R> Vector<R> map(Function1<T, R> pMap) {
		Vector<R> wAnswer = new Vector<R>();
		for (T t : this) {
			wAnswer = wAnswer.added(pMap.eval(t));
		}
		return wAnswer;
	}
	
	public Vector<T> removed(int pIndex) {
		if (pIndex < 0 || pIndex >= fValues.size()) {
			throw new IndexOutOfBoundsException("removed " + pIndex);
		}
		ArrayList<T> wValues = new ArrayList<T>(fValues.size());
		wValues.addAll(fValues);
		wValues.remove(pIndex);
		return new Vector<T>(wValues);
	}
	
	public int size() {
		return fValues.size();
	}
	
	public String toString() {
		StringBuffer wBuff = new StringBuffer();
		wBuff.append('[');
		for (T t : this) {
			// Before the first element is written the buffer holds only '[', so commas go only
			// between elements and [1,2] renders as "[1,2]".
			if (wBuff.length() > 1) {
				wBuff.append(',');
			}
			wBuff.append("" + t);
		}
		wBuff.append(']');
		return wBuff.toString();
	}
	
	public Vector<T> updated(int pIndex, T pElem) {
		if (pIndex < 0 || pIndex >= fValues.size()) {
			throw new IndexOutOfBoundsException("updated " + pIndex);
		}
		ArrayList<T> wValues = new ArrayList<T>(fValues.size());
		wValues.addAll(fValues);
		wValues.set(pIndex, pElem);
		return new Vector<T>(wValues);		
	}
}
