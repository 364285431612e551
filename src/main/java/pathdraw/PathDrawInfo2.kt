/*
 * Bundles a Path with a colour int and a pen width, which are read back through explicit getters.
 */
package pathdraw

import android.graphics.Path

data class PathDrawInfo2(private val path:Path ,private val color:Int,private   val penWidth:Float) {
    
    
    fun getColor(): Int {
        return  color;
    }

    fun getPath():Path{
        return path ;
    }

    fun getPenWidth(): Float {
        return  penWidth;
    }

  
}
