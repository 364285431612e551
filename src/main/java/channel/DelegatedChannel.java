/*
 * Extends f6.a_2 with a d_2 given at construction and passes send, receive, poll, iteration,
 * close, trySend, the close-state check and the close handler straight to it. Only cancellation
 * adds logic: cancel supplies a default cause and calls H, which cancels the wrapped channel and
 * then passes the same exception to E.
 */
package channel;

import f6.z1_2;

import channel.d_2;
import channel.f_2;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.JobCancellationException;

public abstract class DelegatedChannel extends f6.a_2 implements d_2 {
   private final d_2 channel;

   public DelegatedChannel(n5.g_2 parentContext, d_2 channel, boolean initParentJob, boolean active) {
      super(parentContext, initParentJob, active);
      this.channel = channel;
   }

   @Override
   public void H(Throwable cause) {
      // The cause is converted once by z1_2.I0, and that one exception goes to the wrapped channel
      // first and then to E.
      CancellationException exception = z1_2.I0(this, cause, null, 1, null);
      this.channel.cancel(exception);
      this.E(exception);
   }

   /**
    * Lets subclasses reach the wrapped channel, as ChannelCoroutine does to close it.
    */
   protected final d_2 getChannel() {
      return this.channel;
   }

   @Override
   public Object send(Object element, n5.d_2 continuation) {
      return this.channel.send(element, continuation);
   }

   @Override
   public Object receive(n5.d_2 continuation) {
      return this.channel.receive(continuation);
   }

   @Override
   public final void cancel(CancellationException cause) {
      // Does nothing on a job that is already cancelled; a null cause becomes a
      // JobCancellationException built with z1_2.v(this) and this job.
      if (!this.isCancelled()) {
         CancellationException exception = cause;
         if (cause == null) {
            JobCancellationException defaultCause = new JobCancellationException(z1_2.v(this), null, this);
            exception = defaultCause;
         }

         this.H(exception);
      }
   }

   @Override
   public Object poll() {
      return this.channel.poll();
   }

   @Override
   public f_2 iterator() {
      return this.channel.iterator();
   }

   @Override
   public boolean close(Throwable cause) {
      return this.channel.close(cause);
   }

   @Override
   public Object trySend(Object element) {
      return this.channel.trySend(element);
   }

   @Override
   public boolean isClosedForSend() {
      return this.channel.isClosedForSend();
   }

   @Override
   public void invokeOnClose(u5.l_2 handler) {
      this.channel.invokeOnClose(handler);
   }
}
