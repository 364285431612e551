/*
 * Holds a private untyped list and walks it backwards from its last index, handing the element
 * there to an external helper.
 */
package app.core;

import androidx.appcompat.app.g0_2;

import java.util.ArrayList;

import collections.CollectionUtils;

final class ItemFinder {

    private final ArrayList items = new ArrayList();

    public ItemFinder() {
    }

    public final void processItems() {
        for (int lastIndex = CollectionUtils.lastIndex(items); -1 < lastIndex; --lastIndex) {
            g0_2.a(items.get(lastIndex));
            throw null;
        }
    }
}
