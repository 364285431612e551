/*
 * Public forwards: cancelConsumed goes to ConsumedCancelKt and consume to k_2.a, with the same
 * arguments.
 */
package channel;

import channel.k_2;

public abstract class ChannelsKt {
   public static final void cancelConsumed(ReceiveChannel channel, Throwable cause) {
      ConsumedCancelKt.cancelConsumed(channel, cause);
   }

   public static final Object consume(SendChannel channel, Object element) {
      return k_2.a(channel, element);
   }
}
