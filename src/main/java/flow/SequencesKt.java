/*
 * Static entry points that forward each call unchanged to Sequences, LayoutResult or
 * IteratorSequence and return the delegate's result. No method adds checks or state of its own, so
 * arguments, including nulls, reach the delegate as given.
 */
package flow;

import java.util.Iterator;
import java.util.List;

import u5.Function1;
import u5.Function2;

public abstract class SequencesKt extends Sequences {
    public static Sequence generateSequence(Function2 function2) {
        return LayoutResult.generateSequence(function2);
    }

    public static Sequence iteratorToSequence(Iterator iterator) {
        return IteratorSequence.iteratorToSequence(iterator);
    }

    public static Iterable asIterable(Sequence sequence) {
        return Sequences.asIterable(sequence);
    }

    public static Sequence transformSequence(Sequence sequence, Function1 function1) {
        return Sequences.transformSequence(sequence, function1);
    }

    public static List toList(Sequence sequence) {
        return Sequences.toList(sequence);
    }
}
