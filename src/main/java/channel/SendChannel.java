/*
 * Sending side: send takes a continuation, trySend does not, close takes a cause, plus a
 * close-state check and a close handler; DefaultImpls.close$default supplies the default argument
 * of close.
 */
package channel;

public interface SendChannel {
   Object send(Object element, n5.d_2 continuation);

   boolean close(Throwable cause);

   Object trySend(Object element);

   boolean isClosedForSend();

   void invokeOnClose(u5.l_2 handler);

   abstract class DefaultImpls {
      /**
       * A non-null marker throws; otherwise bit 1 of mask replaces the cause with null. Example:
       * ChannelCoroutine passes null, 1, null, so close(null) is called.
       */
      public static boolean close$default(SendChannel channel, Throwable cause, int mask, Object marker) {
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
         } else {
            Throwable actualCause = cause;
            if ((mask & 1) != 0) {
               actualCause = null;
            }

            return channel.close(actualCause);
         }
      }
   }
}
