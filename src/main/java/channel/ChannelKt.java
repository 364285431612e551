/*
 * Chooses a channel implementation from a capacity and an overflow policy; the five-argument
 * overload fills in defaults first.
 */
package channel;

import channel.a_2;
import channel.b_2;
import channel.d_2;
import channel.m_2;

import u5.l_2;

public abstract class ChannelKt {
   public static d_2 createChannel(int capacity, a_2 onBufferOverflow, l_2 onUndeliveredElement, int mask, Object marker) {
      // Each mask bit selects a default: 1 sets capacity 0, 2 sets SUSPEND, 4 drops the
      // undelivered-element handler; marker is not read.
      if ((mask & 1) != 0) {
         capacity = 0;
      }

      if ((mask & 2) != 0) {
         onBufferOverflow = a_2.SUSPEND;
      }

      if ((mask & 4) != 0) {
         onUndeliveredElement = null;
      }

      return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
   }

   public static final d_2 createChannel(int capacity, a_2 onBufferOverflow, l_2 onUndeliveredElement) {
      // Capacity -2 gives b_2 sized by d_2.f0.a() under SUSPEND and m_2 of size 1 otherwise; -1
      // requires SUSPEND and becomes m_2 of size 1 with DROP_OLDEST, and any other policy throws.
      if (capacity != -2) {
         if (capacity != -1) {
            if (capacity != 0) {
               // Integer.MAX_VALUE gives b_2 whatever the policy; other sizes give b_2 under
               // SUSPEND and m_2 of the same size otherwise.
               if (capacity == Integer.MAX_VALUE) {
                  return new b_2(Integer.MAX_VALUE, onUndeliveredElement);
               } else {
                  return onBufferOverflow == a_2.SUSPEND ? new b_2(capacity, onUndeliveredElement) : new m_2(capacity, onBufferOverflow, onUndeliveredElement);
               }
            } else {
               // Zero capacity under a policy other than SUSPEND uses m_2 of size 1.
               return onBufferOverflow == a_2.SUSPEND ? new b_2(0, onUndeliveredElement) : new m_2(1, onBufferOverflow, onUndeliveredElement);
            }
         } else {
            if (onBufferOverflow != a_2.SUSPEND) {
               throw new IllegalArgumentException(("CONFLATED capacity cannot be used with non-default onBufferOverflow").toString());
            } else {
               return new m_2(1, a_2.DROP_OLDEST, onUndeliveredElement);
            }
         }
      } else {
         if (onBufferOverflow == a_2.SUSPEND) {
            return new b_2(d_2.f0.a(), onUndeliveredElement);
         } else {
            return new m_2(1, onBufferOverflow, onUndeliveredElement);
         }
      }
   }
}
