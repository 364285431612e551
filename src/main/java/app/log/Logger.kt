package app.log

abstract class Logger {

    private abstract class Placeholder

    abstract class Tree {
        /** Tag set for this tree through [MultiTree.tag]. */
        internal val tagStore = ThreadLocal<String>()

        abstract fun log(message: String?, vararg args: Any?)
    }

    companion object MultiTree : Tree() {
        private val treeList = arrayListOf<Tree>()

        @Volatile
        private var trees = arrayOf<Tree>()

        @JvmStatic
        override fun log(message: String?, vararg args: Any?) {
            // Loops over the array in trees rather than treeList, so every call sees one
            // consistent set of trees.
            trees.forEach { tree ->
                tree.log(message, *args)
            }
        }

        /** Sets [tag] on every tree in [trees]. */
        fun tag(tag: String): Tree {
            // The tag is per thread, so only later log calls on this same thread see it.
            trees.forEach { tree ->
                tree.tagStore.set(tag)
            }
            // Returns MultiTree so a call can chain straight into log.
            return this
        }
    }
}
