/*
 * Declares group start and end calls, remembered-value access, change checks and commit for a
 * composer; EMPTY holds the single Companion instance.
 */
package app.state;

public interface Composer {
    Companion EMPTY = Companion.INSTANCE;

    void startGroup(int key);

    Composer startRestartGroup(int key);

    void endGroup();

    void skipToGroupEnd();

    Object rememberedValue();

    void updateValue(Object value);

    void commit();

    n5.g_2 getApplyCoroutineContext();

    MemoFragment getSlots();

    boolean isInserting();

    boolean changed(Object value);

    q.a_2 getApplier();

    public static final class Companion {
        /**
         * This sentinel is compared by identity, because the anonymous object keeps Object.equals;
         * its toString prints Empty.
         */
        private static final Object emptyValue = new Object() {
            public String toString() {
                return "Empty";
            }
        };
        static final Companion INSTANCE = new Companion();

        public final Object getEmpty() {
            return emptyValue;
        }

        private Companion() {
        }
    }
}
