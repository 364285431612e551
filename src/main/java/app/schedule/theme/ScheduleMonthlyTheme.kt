package app.schedule.theme

import java.io.Serializable

/** ScheduleMonthly Theme Data class */
data class ScheduleMonthlyTheme(

    /** 테마 */
    var theme : Int,

    /** 월간 홈화면위젯 기능 */
    var isIndependentArea: Boolean, // 월간영역 독립 여부
    var widgetCornerRadius : Int, // 홈화면위젯 모서리 둥근 정도
    var headerColor : Int, // 헤더 배경색상
    var dateAreaColor : Int, // 날짜영역 배경색상
    var isMoreTransparentBeforeNextMonthArea : Boolean, // 이전/다음 달 날짜영역 흐리게 - 날짜영역 배경색상을 조금 투명하게
    var backgroundOpacity : Int, // 배경 투명도
    var showLineBottomOfHeader : Boolean, // 헤더 아래 라인 표시 여부
    var lineBottomOfHeaderColor : Int, // 헤더 아래 라인 색상
    var dateAreaBorderColor : Int, // 날짜영역 테두리선 색상
    var todayOutlineColor : Int, // 오늘날짜 동그라미 색상
    var lineOpacity : Int, // 선 투명도

    /** 월간 홈화면위젯 - 텍스트/아이콘 */
    var headerStyle : Int, // 헤더 스타일
    var headerTextColor : Int, // 헤더 텍스트 색상
    var headerIconColor : Int, // 헤더 아이콘 색상

    var dayOfWeekWeekdayTextColor : Int, // 요일 평일 텍스트 색상
    var dayOfWeekSaturdayTextColor : Int, // 요일 토요일 텍스트 색상
    var dayOfWeekSundayTextColor : Int, // 요일 일요일 텍스트 색상

    var weekdayTextColor : Int, // 날짜 평일 텍스트 색상
    var saturdayTextColor : Int, // 날짜 토요일색 텍스트 색상
    var sundayTextColor : Int, // 날짜 일요일 텍스트 색상

    var eventCountAndLunarDateColor : Int, // 날짜영역 이벤트 개수와 음력날짜 색상

    var bottomButtonColor : Int, // 홈화면위젯 하단 버튼 색상

    var textAndIconOpacity : Int, // 텍스트 및 아이콘 투명도

    var menuTextSize : Int, // 메뉴 글씨 크기
    var contentTextSize : Int, // 내용 글씨 크기

    /** widget Id */
    val appWidgetId : Int,

    /** 선택된 날짜 년 */
    var selectedYear : Int,

    /** 선택된 날짜 월 */
    var selectedMonth : Int

) : Serializable {
    /**
     * Companion members are static, so DEFAULT_SIZE is not serialized. selectedDay, declared below
     * outside the constructor, is left out of equals, hashCode, toString and copy, and a copy
     * starts with it at 0.
     */
    companion object{
        /** 기본크기 */
        const val DEFAULT_SIZE = 8
    }

    /** 선택된 날짜 일 */
    var selectedDay = 0

    /** row id */
    var id = 0
}
