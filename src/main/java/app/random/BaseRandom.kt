/*
 * Defines an abstract source of random integers whose companion object is itself a BaseRandom,
 * forwarding both nextInt calls to one default instance.
 */
package app.random

import java.io.Serializable
import platform.Implementations

/**
 * 랜덤 값을 제공하는 Base 클래스
 */
abstract class BaseRandom {

    abstract fun nextInt() : Int
    abstract fun nextInt(bound: Int) : Int

    companion object : BaseRandom(), Serializable {

        /**
         * Fetched once, when the companion object is first initialized.
         */
        private val defaultRandom : BaseRandom = Implementations.current.defaultRandom()

        /** Default 로 정해진 BaseRandom 객체 반환 */
        fun getDefault() = defaultRandom

        override fun nextInt(): Int {
            return getDefault().nextInt()
        }

        override fun nextInt(boundary: Int): Int {
            return getDefault().nextInt(boundary)
        }
    }
}
