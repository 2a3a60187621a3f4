// Stand-in for the maker's common library (lib.common.core), which is not served: a result type.
package lib.common.core.util.result

sealed class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()

    class Error(val exception: Throwable) : Result<Nothing>()
}
