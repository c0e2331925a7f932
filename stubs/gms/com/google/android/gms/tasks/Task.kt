// Stand-in for Google Play Services' Task (com.google.android.gms.tasks), which is not available
// here: an already finished result. Used by tests and the README's start command.
package com.google.android.gms.tasks

/**
 * Always already finished here, unlike Play Services, whose tasks may still be pending.
 */
class Task<T> internal constructor(private val outcome: Result<T>) {

    /**
     * Returns the result, or throws the failure when it is an [exceptionType]; any other failure is
     * thrown wrapped in a RuntimeException.
     */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T = outcome.getOrElse { failure ->
        throw if (exceptionType.isInstance(failure)) failure else RuntimeException(failure)
    }
}
