/*
 * Builds a Retrofit client for the tracking server and exposes its endpoints by delegation. The
 * delegation clause calls create, so every NetworkingManager builds its own OkHttpClient and
 * TrackingApi. The base URL is read once per instance, while the interceptor reads the api hash on
 * every request, so a hash saved after a login applies to instances that already exist. Replies
 * are posted to the main looper, and settings is the preference file shared with LoginViewModel
 * and the tests.
 */
package android.gpswox.com.gpswoxclientv3.utils.networking

import android.content.Context
import android.gpswox.com.gpswoxclientv3.App
import android.gpswox.com.gpswoxclientv3.models.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.setup.custom_events.CustomEventResponseWrapper
import android.os.Handler
import android.os.Looper
import com.smartgpsclient.maxtracker.R
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The tracking server's calls. The server's address is the saved SERVER_URL setting, else the
 * string resource server_url; every call carries the api hash that the last login saved.
 */
class NetworkingManager : TrackingApi by create() {

    companion object {
        const val SERVER_URL = "server_url"
        /**
         * Serves both as the settings key and as the query parameter name.
         */
        const val API_HASH = "user_api_hash"

        /**
         * Looks the preferences up on each access, which needs App.instance, so only after the
         * Application has started.
         */
        val settings get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

        private fun create(): TrackingApi {
            // Appends the hash to every URL, form POSTs such as login included. Before any login
            // the value is the empty string.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .addQueryParameter(API_HASH, settings.getString(API_HASH, "")).build()
                // Rebuilds the request with only the URL changed; method, headers and body stay
                // the same.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }.build()
            return Retrofit.Builder()
                .baseUrl(settings.getString(SERVER_URL, null) ?: App.instance.getString(R.string.server_url))
                .client(client)
                // Replies reach the main thread, as Retrofit does by itself on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(TrackingApi::class.java)
        }
    }
}

/**
 * The server's endpoints, each named after its NetworkingManager method.
 */
interface TrackingApi {
    /**
     * Sends the credentials as form fields in the body, while the hash still goes in the query.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String, @Field("password") password: String): Call<LoginResponse>

    @GET("devices")
    fun getDevices(): Call<List<DevicesCallResult>>

    @GET("device_history")
    fun getDeviceHistory(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): Call<HistoryResponse>

    @GET("alerts")
    fun getAlerts(): Call<List<Alert>>

    /**
     * A field ending in [] repeats once per list item: devices [3, 7] sends
     * devices[]=3&devices[]=7. A null speed is left out of the form.
     */
    @FormUrlEncoded
    @POST("add_alert")
    fun addAlert(
        @Field("name") name: String,
        @Field("type") type: String,
        @Field("devices[]") devices: List<Int>,
        @Field("geofences[]") geofences: List<Int>,
        @Field("events") events: String,
        @Field("message_type") messageType: String,
        @Field("message") message: String,
        @Field("notifications") notifications: Boolean,
        @Field("email") email: Boolean,
        @Field("speed") speed: Int?
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("delete_alert")
    fun deleteAlert(@Field("id") id: Int): Call<SuccessResponse>

    /**
     * Sends the list as repeated devices[] query parameters.
     */
    @GET("custom_events_by_device")
    fun getCustomeEventByDevice(@Query("devices[]") devices: List<Int>): Call<CustomEventResponseWrapper>

    @FormUrlEncoded
    @POST("add_custom_event")
    fun addCustomEvent(
        @Field("protocol") protocol: String,
        @Field("message") message: String,
        @Field("tag") tag: String,
        @Field("always") always: Int,
        @Field("tag_value") tagValue: Boolean,
        @Field("type") type: Int
    ): Call<CustomEventResponseWrapper>

    /**
     * Declared as a property getter, so each read of geofences makes a new Call, and each Call can
     * run only once.
     */
    @get:GET("geofences")
    val geofences: Call<GeofencesGetResult>

    /**
     * points holds one string per polygon vertex; toJSON in Extensions produces strings of this
     * shape.
     */
    @FormUrlEncoded
    @POST("add_geofence")
    fun addGeofence(
        @Field("name") name: String,
        @Field("type") type: String,
        @Field("center") center: String,
        @Field("radius") radius: String,
        @Field("color") color: String,
        @Field("polygon[]") points: List<String>
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("delete_geofence")
    fun deleteGeofence(@Field("id") id: Int): Call<SuccessResponse>
}
