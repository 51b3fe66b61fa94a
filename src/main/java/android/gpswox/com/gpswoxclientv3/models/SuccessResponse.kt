package android.gpswox.com.gpswoxclientv3.models

/**
 * The server's reply to a change; message says why when it refuses.
 */
data class SuccessResponse(
    val status: Int = 0,
    val message: String? = null
)
