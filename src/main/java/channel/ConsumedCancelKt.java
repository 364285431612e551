/*
 * Cancels a receive channel, turning the given cause into a CancellationException first.
 */
package channel;

import f6.h1_2;

import java.util.concurrent.CancellationException;

abstract class ConsumedCancelKt {
   public static final void cancelConsumed(ReceiveChannel $this$cancelConsumed, Throwable cause) {
      Object result = null;
      // A null cause cancels with null, a CancellationException is passed on as is, and any other
      // Throwable goes to h1_2.a with a fixed message and the cause.
      if (cause != null) {
         boolean isCancellation = cause instanceof CancellationException;
         Object candidate = null;
         if (isCancellation) {
            candidate = cause;
         }

         CancellationException cancellation = (CancellationException)candidate;
         CancellationException exception = cancellation;
         if (cancellation == null) {
            String message = "Channel was consumed, consumer had failed";
            exception = h1_2.a(message, cause);
         }

         result = exception;
      }

      $this$cancelConsumed.cancel((CancellationException)result);
   }
}
