package app.drawinfo

/** 이벤트를 그려주기에 필요한 정보 */
data class EventInfoToDraw(
    /** Pair<String, Float> : 제목, Y */
    val titleAndYList : List<Pair<String, Float>>,
    val eventTextX : Float,
    val eventBoxStartX : Float,
    val eventBoxEndX : Float,
    val eventAreaStartX : Float,
    val startY : Float,
    val endY : Float
)
