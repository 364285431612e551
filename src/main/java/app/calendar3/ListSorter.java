package app.calendar3;

import java.util.ArrayList;

public abstract class ListSorter
{
	// Partitions around the middle value and returns its final index
	public static int partition(ArrayList<Long> list, int start, int end){
        // The pivot is the middle element's value.
        long pivot = list.get((end + start) / 2);

        while( start < end ) 
        { 
            while( (list.get(start) < pivot) && (start < end) ) start++;
            while( (list.get(end ) > pivot) && (start < end) ) end--;
           
            if (start < end) 
            { 
            	long tmp = list.get(start); 
            	list.set(start, list.get(end));
            	list.set(end, tmp);
            	// Two values equal to the pivot would otherwise be swapped forever
            	if (list.get(start).equals(list.get(end))) start++;
            }
        } 

        return start;
    }   

	/**
	 * Sorts in place between inclusive bounds, so call it with (0, size - 1). Returns the same
	 * list.
	 */
	public static ArrayList<Long> quickSort(ArrayList<Long> list, int start, int end){
        if(start<end) {
            int pivot = partition( list, start, end );
            quickSort( list, start, pivot - 1 );
            quickSort( list, pivot + 1, end );
        }
        return list; 
    }
}
