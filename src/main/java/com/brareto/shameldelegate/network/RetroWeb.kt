package com.brareto.shameldelegate.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Holds the service for the current baseUrl; a new one is built when baseUrl changes. Scalars comes
 * first so multipart String parts go as plain text, Gson reads the replies. Answers come on the main
 * thread, as Retrofit does on a device (it tells a device by its VM name, which a JVM host lacks).
 */
object RetroWeb {
    /**
     * Retrofit rejects a base URL whose path does not end in "/". Tests replace this with their
     * own server's "/api/" URL.
     */
    var baseUrl: String = System.getProperty("shamel.baseUrl") ?: "http://localhost:8089/api/"

    private var service: ApiService? = null
    private var serviceUrl: String? = null

    val getClient: ApiService
        get() {
            // The service is rebuilt when baseUrl differs from the one it was built for. A test
            // that moves baseUrl to its own server then gets a fresh client without clearing
            // anything.
            if (service == null || serviceUrl != baseUrl) {
                service = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(OkHttpClient.Builder().build())
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java)
                serviceUrl = baseUrl
            }
            return service!!
        }
}
