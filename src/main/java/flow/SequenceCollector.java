/*
 * Collects a Sequence by passing its iterator to the subclass's collectFrom; a result equal to
 * getCOROUTINE_SUSPENDED passes through, and any other result becomes Unit.INSTANCE.
 */
package flow;

import java.util.Iterator;

import j5.Unit;
import n5.Continuation;
import o5.IntrinsicsKt;

public abstract class SequenceCollector {
    public abstract Object emit(Object value, Continuation continuation);

    public abstract Object collectFrom(Iterator iterator, Continuation continuation);

    public final Object collect(Sequence sequence, Continuation continuation) {
        Object result = this.collectFrom(sequence.iterator(), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
