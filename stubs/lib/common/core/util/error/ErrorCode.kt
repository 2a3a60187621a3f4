// Stand-in for the maker's common library (lib.common.core), which is not served: sorts a failed
// call's error into a server refusal, a network failure or anything else.
package lib.common.core.util.error

import android.app.ActivityThread
import android.widget.Toast
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

sealed class ErrorCode {
    /** The server refused the call; [message] is its error body's "message", if any. */
    class Server(val message: String?) : ErrorCode()

    object Network : ErrorCode()

    object Unknown : ErrorCode()

    companion object {
        private const val DEFAULT_MESSAGE = "Something went wrong. Please try again."

        fun fromError(error: Throwable): ErrorCode = when (error) {
            is HttpException -> Server(
                runCatching { JSONObject(error.response()!!.errorBody()!!.string()).getString("message") }.getOrNull())
            is IOException -> Network
            else -> Unknown
        }

        fun showDefaultFriendlyErrorMessage() {
            Toast.makeText(ActivityThread.currentApplication(), DEFAULT_MESSAGE, Toast.LENGTH_LONG).show()
        }
    }
}

/** The message to show, or null where there is none but the default one. */
fun ErrorCode.friendlyErrorMessage(): String? = when (this) {
    is ErrorCode.Server -> message
    ErrorCode.Network -> "No connection. Check your network and try again."
    ErrorCode.Unknown -> null
}
