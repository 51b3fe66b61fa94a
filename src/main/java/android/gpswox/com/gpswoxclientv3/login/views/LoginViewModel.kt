/*
 * Sends the login request and publishes Loading, then Success or Failure, through mLoginResult. On
 * success it stores the api hash, username and password in the shared settings. NetworkingManager
 * reads that hash on later calls, and a new view model reads the credentials back.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.gpswox.com.gpswoxclientv3.models.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.util.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in, and remembers the username and password of the last login that succeeded.
 */
class LoginViewModel : ViewModel() {
    companion object {
        const val USERNAME = "username"
        const val PASSWORD = "password"
    }

    /**
     * Starts with the values saved by the last successful login, or with empty strings.
     */
    val mUsername = MutableLiveData(NetworkingManager.settings.getString(USERNAME, "") ?: "")
    val mPassword = MutableLiveData(NetworkingManager.settings.getString(PASSWORD, "") ?: "")
    val mLoginResult = MutableLiveData<Result<LoginResponse>>()

    fun login(username: String, password: String) {
        // Set before the request is enqueued, so observers see Loading first; setting value
        // requires the main thread.
        mLoginResult.value = Result.Loading()
        // Each new NetworkingManager builds its client with the server address saved at that
        // moment.
        NetworkingManager().login(username, password).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // Receives transport errors such as no connection; the screen shows the
                // Throwable's message.
                mLoginResult.value = Result.failure(t)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val body = response.body()
                val hash = body?.user_api_hash
                // Treats a successful HTTP reply that has no hash as a failure as well.
                if (response.isSuccessful && hash != null) {
                    NetworkingManager.settings.edit().putString(NetworkingManager.API_HASH, hash)
                        .putString(USERNAME, username).putString(PASSWORD, password).apply()
                    mLoginResult.value = Result.success(body)
                } else {
                    // The server says why in the body of its refusal.
                    val reason = response.errorBody()?.let {
                        // An empty error body makes fromJson return null, and reason then falls
                        // back.
                        Gson().fromJson(it.charStream(), SuccessResponse::class.java)?.message
                    }
                    // response.message() is the HTTP status text.
                    mLoginResult.value = Result.failure(Throwable(reason ?: response.message()))
                }
            }
        })
    }
}
