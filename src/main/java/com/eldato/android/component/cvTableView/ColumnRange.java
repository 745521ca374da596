/*
 * Inclusive span of column indices; reversed bounds collapse to the empty range 0..-1, whose size
 * is 0.
 */
package com.eldato.android.component.cvTableView;

public class ColumnRange {
    int start;
    int end;
    
    public ColumnRange(int pStart, int pEnd){
        if (pStart > pEnd){
            start = 0;
            end = -1;
        } else {
            start = pStart;
            end = pEnd;
        }
    }

    public boolean hasRange(){
        return end != -1;
    }
    
    public int size(){
        // Inclusive count: 2..4 gives 3.
        return end - start + 1;
    }
    
}
