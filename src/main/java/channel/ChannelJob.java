/*
 * Combines k0_2 and SendChannel into one type, which ChannelCoroutine implements.
 */
package channel;

import f6.k0_2;

public interface ChannelJob extends k0_2, SendChannel {
}
