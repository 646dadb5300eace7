/*
 * Holds a fixed, ordered list of station names, exposed as a read-only List so callers cannot add
 * or remove entries through it.
 */
package com.example.attendance.data

object StationList {
    val STATIONS = listOf(
        "陆肖",
        "观东",
        "新通大道",
        "新川路",
        "龙灯山",
        "蒲草塘",
        "万安",
        "麓山大道",
        "沈阳路",
        "青岛路",
        "昌公堰",
        "杭州路",
        "天府商务区",
        "西博城",
        "秦皇寺",
        "松林",
        "芦角",
        "钓鱼嘴",
        "回龙",
        "兰家沟",
    )
}
