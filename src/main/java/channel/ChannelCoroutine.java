/*
 * Wraps a d_2 in a job built with both constructor flags true; S0 closes the wrapped channel with
 * the given cause and T0 closes it with no cause.
 */
package channel;

import f6.j0_2;

import channel.d_2;

import j5.t_2;

final class ChannelCoroutine extends DelegatedChannel implements ChannelJob {
   public ChannelCoroutine(n5.g_2 parentContext, d_2 channel) {
      super(parentContext, channel, true, true);
   }

   @Override
   protected void S0(Throwable cause, boolean handled) {
      // When close does not accept the cause and it was not marked handled, the cause goes to
      // j0_2.a with this job's context.
      if (!this.getChannel().close(cause) && !handled) {
         j0_2.a(this.getContext(), cause);
      }

   }

   @Override
   public void T0(Object value) {
      this.consumeElement((t_2)value);
   }

   protected void consumeElement(t_2 unit) {
      // Mask 1 makes close$default pass a null cause; the value itself is not used.
      SendChannel.DefaultImpls.close$default(this.getChannel(), null, 1, null);
   }

   @Override
   public boolean isActive() {
      return super.isActive();
   }
}
