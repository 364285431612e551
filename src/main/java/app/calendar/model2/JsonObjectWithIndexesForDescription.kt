package app.calendar.model2

import org.json.JSONObject

    /**
     * 説明書きデータのJson情報と範囲をまとめて保持します。
     *
     * @property jsonObject Json情報
     * @property startIdx 開始インデックス
     * @property endIdx 終了インデックス
     */
    data class JsonObjectWithIndexesForDescription(
        val jsonObject: JSONObject,
        val startIdx: Int,
        val endIdx: Int
    )
