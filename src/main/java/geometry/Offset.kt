/*
 * Packs two Float bit patterns into one Long and unpacks them on read. Both getters throw
 * IllegalStateException when the packed bits equal those of Unspecified.
 */
package geometry

// The x coordinate is packed into the high 32 bits, y into the low 32 bits.
@JvmInline
value class Offset(private val packedValue: Long) {

    companion object {
        private val Zero: Offset = EventDrawInfo.offsetOf(0.0f, 0.0f)
        private val Infinite: Offset = EventDrawInfo.offsetOf(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
        private val Unspecified: Offset = EventDrawInfo.offsetOf(Float.NaN, Float.NaN)
    }
    
    
    val x: Float
        get(){
            // Raw bits are compared here because a NaN Float never equals itself.
            check(packedValue != Unspecified.packedValue){"Offset is unspecified"}

            return   Float.fromBits((packedValue shr 32).toInt())
        }
    val y: Float
        get(){
            check(packedValue != Unspecified.packedValue){"Offset is unspecified"}

            // The mask keeps only the low 32 bits of the packed value.
            return    Float.fromBits((packedValue and 4294967295L).toInt())
        }


    
}
