// Stand-in for Google Play Services sign-in (com.google.android.gms.auth.api.signin), which is not
// available here. Used by tests and the README's start command.
//
// It signs nobody in by itself: nothing handles GoogleSignInClient.signInIntent, and the caller (or
// test) supplies the result Intent. getSignedInAccountFromIntent reads these String extras from it:
//   "email", "displayName", "photoUrl" (parsed as a Uri) and "idToken".
// A null Intent, or one without "idToken", gives a failed Task: ApiException with status 12501
// (sign-in cancelled).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

/** Records what was asked for; the stand-in does not enforce it. */
class GoogleSignInOptions private constructor(
    private val serverClientId: String?,
    private val requestsEmail: Boolean
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var requestsEmail = options.requestsEmail

        fun requestIdToken(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun requestEmail(): Builder = apply { requestsEmail = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, requestsEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInClient internal constructor() {
    /** A new Intent each time, with an action that no app handles. */
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
}

class GoogleSignInAccount internal constructor(
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?,
    val idToken: String?
)

object GoogleSignIn {
    private const val SIGN_IN_CANCELLED = 12501

    /**
     * Both context and options are ignored here. In Play Services, the client carries the options
     * into its sign-in flow.
     */
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val idToken = data?.getStringExtra("idToken")
            ?: return Task(Result.failure(ApiException(SIGN_IN_CANCELLED)))
        val account = GoogleSignInAccount(
            email = data.getStringExtra("email"),
            displayName = data.getStringExtra("displayName"),
            photoUrl = data.getStringExtra("photoUrl")?.let(Uri::parse),
            idToken = idToken
        )
        return Task(Result.success(account))
    }
}
