/*
 * Static helpers for a first-match String search in an array and for appending array elements to a
 * list.
 */
package oracle.oddc.client.util;

import java.util.List;

/**
 * Utility methods for handling arrays
 *
 */
public class ArrayUtils {

    /**
     * Returns index of given item within given array, or -1 if item not found
     * 
     * @param array to search
     * @param item to look for
     * @return index of item, or -1 if not found
     */
    public static final int indexOf(String[] array, String item) {
        
        int foundIndex = -1;
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            // A null element throws NullPointerException, while a null item matches nothing; the
            // break keeps the first match, so "b" in {"a","b","b"} gives 1.
            if (array[i].equals(item)) {
                foundIndex = i;
                break;
            }
        }
        
        return foundIndex;
    }
    
    /**
     * Adds each element of array to given list
     * 
     * @param list to add to
     * @param items to add to list
     * @return list containing items
     */
    public static final <T> List<T> addToList(List<T> list, T[] items) {
        
        for (T item : items) {
            list.add(item);
        }
        
        // Returns the same list it was given, with the items appended in array order.
        return list;
    }
}
