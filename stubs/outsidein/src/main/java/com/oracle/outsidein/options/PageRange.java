/*
 * Stand-in for the document-conversion engine's PageRange: the first and last page to export,
 * counted from 1.
 */
package com.oracle.outsidein.options;

public class PageRange {
    private final int first;
    private final int last;

    public PageRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}
