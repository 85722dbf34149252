// Stand-in for Google Play's billing service, which the billing library binds to. It answers unpaid:
// billing supported, no products listed, no purchases; only a test's own call to grant() adds one.
package com.android.vending.billing

import android.os.Bundle
import org.json.JSONObject

class PlayBillingService : IInAppBillingService.Stub() {

    /** Purchase JSON and signature, by type ("inapp" or "subs"). */
    private val purchases = mutableMapOf<String, MutableList<Pair<String, String>>>()

    fun grant(type: String, productId: String, signature: String) {
        val data = JSONObject().put("productId", productId).put("purchaseToken", "token-$productId")
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
        purchases.getOrPut(type) { mutableListOf() }.add(data.toString() to signature)
    }

    private fun answer(code: Int) = Bundle().apply { putInt(RESPONSE_CODE, code) }

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = OK

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extraParams: Bundle?) = OK

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle?) =
        answer(OK).apply { putStringArrayList("DETAILS_LIST", arrayListOf()) }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?) =
        answer(OK).apply {
            val owned = purchases[type].orEmpty()
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map { it.first }))
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { it.second }))
        }

    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?, extraParams: Bundle?) =
        getPurchases(apiVersion, packageName, type, continuationToken)

    /**
     * Each buy call answers item unavailable with no buy intent, so no purchase can start, unlike
     * the Play service, which hands back a buy intent for a listed product.
     */
    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?) =
        answer(ITEM_UNAVAILABLE)

    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: List<String>?, newSku: String?, type: String?, developerPayload: String?) =
        answer(ITEM_UNAVAILABLE)

    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?, extraParams: Bundle?) =
        answer(ITEM_UNAVAILABLE)

    /**
     * Consuming always answers not owned, even for a product that grant() added.
     */
    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?) = ITEM_NOT_OWNED

    override fun stub(apiVersion: Int, packageName: String?, type: String?) = OK

    private companion object {
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_NOT_OWNED = 8
    }
}
