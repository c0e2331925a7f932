// Stand-in for Google Play Services' ApiException (com.google.android.gms.common.api), which is not
// available here. Used by tests and the README's start command.
package com.google.android.gms.common.api

/**
 * Takes a bare status code here, while Play Services builds it from a Status.
 */
class ApiException(val statusCode: Int) : Exception("$statusCode")
