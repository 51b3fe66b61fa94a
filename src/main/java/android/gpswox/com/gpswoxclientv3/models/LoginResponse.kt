package android.gpswox.com.gpswoxclientv3.models

/**
 * user_api_hash goes with every later call.
 */
data class LoginResponse(
    val status: Int = 0,
    val user_api_hash: String? = null
)
