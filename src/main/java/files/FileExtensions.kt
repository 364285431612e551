package files

import d6.k_2
import java.io.File

//ファイル名を'.'で区切った部分を取得
fun File.getNameWithoutDots(): String {
    return k_2.h0(name, '.', "")
}
