package app.log

abstract class Logger {

    private abstract class Placeholder

    abstract class Tree {
        /** Tag set for this tree through [MultiTree.tag]. */
        internal val tagStore = ThreadLocal<String>()

        abstract fun log(message: String?, vararg args: Any?)

        fun d(message: String?, vararg args: Any?) = log(message, *args)

        fun debug(message: String?, vararg args: Any?) = log(message, *args)

        fun info(message: String?, vararg args: Any?) = log(message, *args)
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

        /** The forest itself, for calls written as `Logger.logger.tag(...)`. */
        @JvmStatic
        val logger: MultiTree
            get() = this

        /** Same as [tag]: the forest with [tag] set on every tree. */
        @JvmStatic
        fun getTree(tag: String): Tree = tag(tag)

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
