/*
 * Immutable rectangle given by its four edges, with value equality, a hash that matches it and a
 * fixed-format text form.
 */
package geometry

class Rect2(private val left: Float,
            private val top: Float,
            private val right: Float,
            private val bottom: Float
    
) {

    
    companion object {
        private val Zero: Rect2 = Rect2(0.0.toFloat(), 0.0.toFloat(), 0.0.toFloat(), 0.0.toFloat())

    }

    
    override fun equals(other:Any?): Boolean {
        // The same-instance check runs first. The edge tests after it use primitive Float
        // comparison, so a NaN edge makes two distinct rectangles unequal.
        if (this === other) {
            return true
        }
        if(other !is Rect2){
            return  false;
        }
        if(left != other.left){
            return  false;
        }
        if(top != other.top){
            return  false;
        }
        if(right != other.right){
            return  false;
        }
        if(bottom != other.bottom){
            return  false;
        }
        return true
    }

    
    override fun hashCode(): Int {
        var    result =  left.hashCode()
        // Each step multiplies the running hash by 31 before adding the next edge, so edge order
        // changes the result.
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    
    override fun toString(): String {
        // Edges are formatted in left, top, right, bottom order, each through
        // GeometryUtils.toStringAsFixed with 1 as its second argument.
        return  "Rect.fromLTRB(" + GeometryUtils.toStringAsFixed(left, 1) + ", " + GeometryUtils.toStringAsFixed(top, 1) + ", " + GeometryUtils.toStringAsFixed(right, 1) + ", "+ GeometryUtils.toStringAsFixed(bottom, 1) +  ")"

    }
}
