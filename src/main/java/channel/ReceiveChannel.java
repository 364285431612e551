/*
 * Receiving side used by DelegatedChannel: receive takes a continuation, poll and iterator take
 * none, and cancel takes a cause that may be null.
 */
package channel;

import channel.f_2;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
   Object receive(n5.d_2 continuation);

   void cancel(CancellationException cause);

   Object poll();

   f_2 iterator();
}
