/*
 * Returns the text after the last dot, for example gz from a.tar.gz, or an empty string when the
 * name has no dot.
 */
package files

import java.io.File

//ファイル名を'.'で区切った部分を取得
fun File.getNameWithoutDots(): String {
    return name.substringAfterLast('.', "")
}
