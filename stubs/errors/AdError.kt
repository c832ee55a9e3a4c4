// Stand-in for the outside MRAID renderer's error (that renderer can't be had here).
package errors

class AdError(private val code: Int, private val message: String?) {
    fun errorCode(): Int = code
    fun errorMessage(): String? = message
}
