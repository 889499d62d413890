/*
 * Orders strings case-insensitively so that runs of digits compare by numeric value rather than
 * character by character. compare walks both strings in step, taking one chunk at a time from each
 * through readChunk. A chunk is a maximal run of only digits or only non-digits.
 */
package lib.core.ui.util

open class NaturalStringComparator : Any(), Comparator<Any> {

    private fun readChunk(s: String, slength: Int, i: Int): String {
        val ret = StringBuilder()
        ret.append(s[i])
        var j = i+1
        if (isDigit(s[i])) {
            while (j < slength) {
                if (!isDigit(s[j])) {
                    break
                }
                ret.append(s[j])
                j++
            }
        } else {
            while (j < slength) {
                if (isDigit(s[j])) {
                    break
                }
                ret.append(s[j])
                j++
            }
        }
        return ret.toString()
    }

    override
    fun compare(first: Any?, second: Any?): Int {
        var v1: String
        var v2: String
        // A null on either side ranks as equal. Non-null values must be Strings, or the cast
        // throws.
        if (first == null || second == null)
            return 0;
        v1 = (first as String).toLowerCase();
        v2 = (second as String).toLowerCase();
        var thisMarker: Int = 0;
        var thatMarker: Int = 0;
        val s1Length: Int = v1.length
        val s2Length = v2.length
        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk: String = this.readChunk(v1, s1Length, thisMarker);
            thisMarker += thisChunk.length
            val thatChunk: String = this.readChunk(v2, s2Length, thatMarker);
            thatMarker += thatChunk.length
            var result = 0
            // Digit runs compare by length first, then digit by digit. So "file9" precedes
            // "file10" because "9" is shorter than "10", and "007" sorts after "7".
            if (this.isDigit(thisChunk.get(0)) && this.isDigit(thatChunk.get(0))) {
                val thisChunkLength: Int = thisChunk.length
                result = thisChunkLength - thatChunk.length;
                if (result == 0) {
                    var i: Int = 0;
                    while (i < thisChunkLength) {
                        result = thisChunk.get(i) - thatChunk.get(i);
                        if (result != 0)
                            return result;
                        i++
                    }
                }
            } else {
                result = thisChunk.compareTo(thatChunk);
            }
            if (result != 0)
                return result;
        }
        // When one string runs out with all compared chunks equal, the shorter string sorts first.
        return s1Length - s2Length;
    }

    /**
     * Only ASCII '0' to '9' count as digits.
     */
    private fun isDigit(c: Char): Boolean {
        return if ('0' <= c && c <= '9') true else false
    }
}
