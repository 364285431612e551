package app.random

import java.util.Random

/** implStorage 에 저장된 Random 객체를 사용하는 제공자 */
class RandomProvider2 : RandomProvider() {
    /**
     * Each provider instance creates its own storage, so providers do not share it.
     */
    private val implStorage = RandomStorage()

    override fun getRandom(): Random {
        return implStorage.get()
    }
}
