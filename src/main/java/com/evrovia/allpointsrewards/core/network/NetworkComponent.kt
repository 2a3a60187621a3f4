/*
 * Builds Retrofit clients that parse JSON with Gson and return RxJava 2 types such as Single.
 */
package com.evrovia.allpointsrewards.core.network

import com.evrovia.allpointsrewards.core.config.AppConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each retrofit() call builds a new client, so a base URL changed through AppConfig applies only
 * to clients built afterwards; Retrofit rejects a base URL that does not end in a slash.
 */
class NetworkComponent {
  /** On the API base URL setting as it is now; calls run on the thread that subscribes. */
  fun retrofit(): Retrofit =
      Retrofit.Builder()
          .baseUrl(AppConfig.apiBaseUrl())
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build()
}
