/*
 * Every list ends in one shared empty cell, Nil, whose head and tail are null, and methods
 * recognise it by its null head; this is why both public constructors reject a null head.
 * Iteration goes through ConsIter, which follows tails until it reaches Nil by identity. Methods
 * that add at the end build a reversed copy and reverse it again, costing two passes over the
 * list. Prepending instead shares the existing list as the new cell's tail.
 */
package com.eldato.cnf.util;

import com.eldato.cnf.spec.NativeFormsException;

import java.util.Iterator;

/**
 * Object-oriented singly-linked-list. Immutable. Ordered.
 */
public final class Cons<T>
    implements Iterable<T>
{
    
    /**
     * Builds a one-element list whose tail is the shared Nil cell.
     */
    public Cons(T pHead)
    {
        if (pHead == null)
        {
            throw new NullPointerException("head");
        }
        
        fHead = pHead;
        fTail = (Cons<T>)Nil;
    }

    public Cons(T      pHead,
                Cons<T> pTail)
    {
        if (pHead == null)
        {
            throw new NullPointerException("head");
        }

        if (pTail == null)
        {
            throw new NullPointerException("tail");
        }
        
        fHead = pHead;
        fTail = pTail;
    }

    /**
     * Called only to create the Nil sentinel declared at the bottom of the class.
     */
    private Cons()
    {
        fHead = null;
        fTail = null;
    }

    /**
     * One instance serves every element type because it holds no element.
     */
    public static <U> Cons<U> nil()
    {
        return (Cons<U>)Nil;
    }

    public Cons<T> added(T pElem)
    {
        return appended(pElem);
    }

    /**
     * Example: for [a,b] the loop builds [b,a], pushing c gives [c,b,a], and the final reverse
     * yields [a,b,c].
     */
    public Cons<T> appended(T pElem)
    {
        Cons<T> wAnswer = nil();

        for (T t : this)
        {
            wAnswer = new Cons(t, wAnswer);
        }

        wAnswer = new Cons(pElem, wAnswer);

        return wAnswer.reversed();
    }

    /**
     * Starts from this list reversed, so pushing each element of pCons and reversing once more
     * leaves pCons after this list's elements.
     */
    public Cons<T> appendedAll(Cons<T> pCons)
    {
        Cons<T> wAnswer = reversed();

        for (T t : pCons)
        {
            wAnswer = new Cons(t, wAnswer);
        }

        return wAnswer.reversed();
    }
    
    public Cons<T> appendedAll(T... pElems)
    {
        Cons<T> wAnswer = reversed();
        
        for (T t : pElems)
        {
            wAnswer = new Cons(t, wAnswer);
        }
        
        return wAnswer.reversed();
    }
    
    /**
     * Returns the first element in list order that satisfies pPredicate, or None.
     */
    public Option<T> find(Predicate<T> pPredicate)
    {
        Option<T> wAnswer = None.none();
        
        for (T t : this)
        {
            if (pPredicate.eval(t))
            {
                wAnswer = new Some(t);
                break;
            }
        }
        
        return wAnswer;
    }
    
    /**
     * Follows pIndex tails from this cell; an index at or past the length reaches Nil, where
     * tail() or head() throws NativeFormsException, e.g. get(2) on [a,b].
     */
    public T get(int pIndex)
    {
        if (pIndex < 0)
        {
            throw new IllegalArgumentException("negative index exception");
        }
        
        Cons<T> wNext = this;
        
        for (int i = 0; (i < pIndex); i++)
        {
            wNext = wNext.tail();
        }
        
        return wNext.head();
    }

    public T head()
    {
        if (fHead == null)
        {
            throw new NativeFormsException("head() is not valid for Nil cons");
        }
        
        return fHead;
    }

    public boolean isEmpty()
    {
        return isNil();
    }

    public boolean isNil()
    {
        return (fHead == null);
    }

    public boolean isNotEmpty()
    {
        return !isNil();
    }

    public ConsIter<T> iterator()
    {
        return new ConsIter<T>(this);
    }

    /**
     * Walks every cell to reach the end, so the cost grows with the length of the list.
     */
    public T last()
    {
        if (fHead == null)
        {
            throw new NativeFormsException("last() is not valid for Nil cons");
        }
        
        T   wLast = null;
        
        for (T t : this)
        {
            wLast = t;
        }
        
        return wLast;
    }

    /**
     * Iterating the reversed list and prepending each result restores the original order without a
     * second reverse.
     */
    public <R> Cons<R> map(Function1<T, R> pMap)
    {
        Cons<R> wAnswer = (Cons<R>)Nil;

        for (T e : reversed())
        {
            R r = pMap.eval(e);
            wAnswer = new Cons(r, wAnswer);
        }

        return wAnswer;
    }

    /**
     * Takes constant time: the new cell points at this list, which is shared rather than copied.
     */
    public Cons<T> prepended(T pElem)
    {
        return new Cons(pElem, this);
    }

    /**
     * Pushing pCons in reversed order keeps its order at the front, e.g. [x,y].prependedAll([a,b])
     * pushes b and then a, giving [a,b,x,y].
     */
    public Cons<T> prependedAll(Cons<T> pCons)
    {
        Cons<T> wAnswer = this;

        for (T t : pCons.reversed())
        {
            wAnswer = new Cons(t, wAnswer);
        }

        return wAnswer;
    }

    /**
     * Counting down from the last argument gives the same effect as the Cons overload: the
     * arguments end up in their given order ahead of this list.
     */
    public Cons<T> prependedAll(T... pElems)
    {
        Cons<T> wAnswer = this;

        for (int i = pElems.length - 1; (i > -1); i--)
        {
            wAnswer = new Cons(pElems[i], wAnswer);
        }

        return wAnswer;
    }

    /**
     * Drops every element equal to pElem, not just the first, using t.equals, and rebuilds the
     * rest in their original order.
     */
    public Cons<T> removed(T pElem)
    {
        Cons<T> wAnswer = (Cons<T>)Nil;
        
        for (T t : this)
        {
            if (!t.equals(pElem))
            {
                wAnswer = new Cons(t, wAnswer);
            }
        }
        
        return wAnswer.reversed();
    }

    public Cons<T> reversed()
    {
        Cons<T> wAnswer = (Cons<T>)Nil;
        
        for (T t : this)
        {
            wAnswer = new Cons(t, wAnswer);
        }
        
        return wAnswer;
    }

    public Cons<T> tail()
    {
        if (fHead == null)
        {
            throw new NativeFormsException("tail() is not valid for Nil cons");
        }
        
        return fTail;
    }

    /**
     * A comma is added only once the buffer holds more than the opening bracket, so none comes
     * before the first element.
     */
    public String toString()
    {
        StringBuffer wBuff = new StringBuffer();
        wBuff.append('[');
        
        for (T t : this)
        {
            if (wBuff.length() > 1)
            {
                wBuff.append(',');
            }
            
            wBuff.append(t + "");
        }
        
        wBuff.append(']');
        
        return wBuff.toString();
    }

    public void visit(Visitor<T> pVisitor)
    {
        for (T t : this)
        {
            pVisitor.visit(t);
        }
    }

    /**
     * The only empty cell; ConsIter.hasNext and the null-head checks rely on every list ending at
     * this single instance.
     */
    private static final Cons<?>  Nil = new Cons();
    
    private final T        fHead;
    private final Cons<T>  fTail;
}
