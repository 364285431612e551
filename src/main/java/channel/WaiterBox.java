/*
 * Holds one t2_2 waiter in a public final field; toString prints it as WaiterEB(waiter).
 */
package channel;

import f6.t2_2;

final class WaiterBox {
   public final t2_2 waiter;

   public WaiterBox(t2_2 waiter) {
      this.waiter = waiter;
   }

   @Override
   public String toString() {
      return "WaiterEB(" + this.waiter + ')';
   }
}
