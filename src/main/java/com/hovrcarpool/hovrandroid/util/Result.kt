/*
 * Models three request states that view models publish and screens switch over with when; because
 * the class is sealed, those when blocks need no else branch.
 */
package com.hovrcarpool.hovrandroid.util

/**
 * The state of a request as the screens observe it.
 */
sealed class Result<T> {
    /**
     * Carries no data and is not a data class, so two Loading instances are never equal.
     */
    class Loading<T> : Result<T>()

    data class Success<T>(val data: T) : Result<T>()

    /**
     * errorCode tells the screens which request failed; NO_CODE matches no CustomEventType ordinal.
     */
    data class Failure<T>(val message: Throwable, val errorCode: Int = NO_CODE) : Result<T>()

    companion object {
        const val NO_CODE = -1

        fun <T> success(data: T): Result<T> = Success(data)

        fun <T> failure(throwable: Throwable, errorCode: Int = NO_CODE): Result<T> =
            Failure(throwable, errorCode)
    }
}
