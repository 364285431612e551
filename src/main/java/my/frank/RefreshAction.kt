package my.frank

import common.AlarmScheduler

/**
 * Can be called as a plain function, and each call reschedules all alarms for frank.
 */
internal class RefreshAction(private val frank: Frank): () -> Unit {

    override fun invoke() {
        runAction()
    }

    fun runAction() {
        AlarmScheduler.rescheduleAll(frank)
    }
}
