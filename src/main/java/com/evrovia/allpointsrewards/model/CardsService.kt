/*
 * Retrofit interface for the cards endpoint; putCard gives a Single that emits the server's card
 * or fails with the HTTP or network error.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface CardsService {
  /** Replaces the card [guid] with the card numbered in [body]; the server answers the new card. */
  @PUT("cards/{guid}")
  fun putCard(@Path("guid") guid: String, @Body body: CardReplaceBody): Single<CardData>
}
