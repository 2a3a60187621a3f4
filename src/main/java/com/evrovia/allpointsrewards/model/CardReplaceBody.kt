/*
 * Request body for a card replacement, sent by Gson as a JSON object with one cardNumber field.
 */
package com.evrovia.allpointsrewards.model

data class CardReplaceBody(val cardNumber: String)
