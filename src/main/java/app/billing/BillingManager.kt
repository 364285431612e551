package app.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger
import my.Frank.R
import ad.AttendeeInputHistoryRepository

/**
 * Wraps a BillingClient tied to the given activity. queryNoAdsProduct starts a purchase,
 * restorePurchases rechecks what the user already owns, and both write the outcome through
 * savePurchased on the repository. Call endConnection when the activity is done with billing.
 */
class BillingManager(private val activity: AppCompatActivity) {
    private val resources = activity.resources

    /**
     * The repository is built lazily, so it is only constructed the first time a purchase result
     * has to be saved.
     */
    private val dataStoreLazy = lazy { AttendeeInputHistoryRepository(activity) }
    private val lazyStore: AttendeeInputHistoryRepository
        get() = dataStoreLazy.value

    // Returns 1 when an acknowledgement was requested, 2 when already acknowledged,
    // 3 when the purchase is pending and 0 otherwise.
    private fun Purchase.handlePurchase(acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener): Int {
        Logger.logger.tag("sdfsdgwe")
            .log("checkPurchased() orderId: " + this.orderId + " purchaseState: " + this.purchaseState + " purchase.products: " + this.products.joinToString())
        return when (this.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                Logger.logger.tag("sdfsdgwe")
                    .log("checkPurchased() purchase.isAcknowledged: " + this.isAcknowledged)
                // The acknowledgement runs asynchronously: this branch returns 1 at once, and the
                // outcome reaches the caller's listener later. That listener, not the return
                // value, then decides what is saved.
                if (!this.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(this.purchaseToken).build()
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener
                    )
                    1
                } else {
                    2
                }
            }

            Purchase.PurchaseState.PENDING -> {
                3
            }

            else -> {
                0
            }
        }
    }

    /**
     * onPurchasesUpdated is registered here, so it receives the results of every launchBillingFlow
     * call. enablePendingPurchases lets purchases in the PENDING state be delivered, which
     * handlePurchase maps to 3.
     */
    private var billingClient =
        BillingClient.newBuilder(activity).setListener(::onPurchasesUpdated).enablePendingPurchases().build()

    /**
     * The runnable runs only when setup finishes with OK. If setup fails or the service
     * disconnects, the queued work is dropped without retry, so each public call starts its own
     * connection attempt.
     */
    private fun startConnection(runnable: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    runnable.invoke()
            }
        })
    }

    /**
     * The isReady check skips endConnection when no connection was established.
     */
    fun endConnection() {
        if (billingClient.isReady)
            billingClient.endConnection()
    }

    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Logger.logger.tag("sdfsdgwe").log("purchasesUpdatedListener")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            // purchased keeps the code of the last purchase handled, unless a 2 stops the loop
            // early. For example, [acknowledged, pending] yields 2, while [pending,
            // unacknowledged] ends on 1. That case does nothing here, because onAcknowledged
            // reports the result once the acknowledgement returns.
            var purchased = 0
            for (purchase in purchases) {
                purchased = purchase.handlePurchase { acknowledgePurchaseResult ->
                    onAcknowledged(purchase, acknowledgePurchaseResult)
                }
                if (purchased == 2)
                    break
            }
            // Codes 0 and 1 fall through with no action. An unacknowledged purchase (1) is saved
            // and announced later by onAcknowledged.
            when (purchased) {
                2 -> {
                    // The write runs on IO and the toast on Main. Both use lifecycleScope, so they
                    // are cancelled if the activity is destroyed first.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        lazyStore.savePurchased(true)
                    }

                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(
                            activity,
                            resources.getString(
                                R.string.purchased_msg,
                                resources.getString(R.string.app_name)
                            ),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                3 -> {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(activity, R.string.pending_purchase_msg, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        }
    }

    private fun onAcknowledged(
        purchase: Purchase,
        acknowledgePurchaseResult: BillingResult
    ) {
        // Only an OK response counts as acknowledged.
        val acknowledged =
            acknowledgePurchaseResult.responseCode == BillingClient.BillingResponseCode.OK
        Logger.logger.tag("sdfsdgwe").log(
            "acknowledgePurchased: " + acknowledged
                    + " purchase.purchaseState: " + purchase.purchaseState
        )

        // A failed acknowledgement stores false and overwrites any earlier true. This write uses a
        // standalone scope, so it is not tied to the activity lifecycle.
        CoroutineScope(Dispatchers.IO).launch { lazyStore.savePurchased(acknowledged) }

        if (acknowledged) {
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(
                    activity,
                    resources.getString(
                        R.string.purchased_msg,
                        resources.getString(R.string.app_name)
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Receives the result of queryProductDetailsAsync from queryNoAdsProduct. It picks the first
     * detail whose productId matches and opens the purchase screen for it. The result of that
     * purchase is delivered to onPurchasesUpdated.
     */
    private fun onProductDetails(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        Logger.logger.tag("dgihwoetoweiht")
            .log("after queryProductDetailsAsync() billingResult.responseCode: ${billingResult.responseCode} productDetailsList size: ${productDetailsList.size}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val productDetails = productDetailsList.firstOrNull {
                // Only this ID is matched, so details for the second queried product are logged in
                // the count but never launched. When there is no match or the response is not OK,
                // nothing happens.
                val product = "aa_calendar_no_ads"
                if (it.productId == product) {
                    Logger.logger.tag("dgihwoetoweiht").log(
                        "name: ${it.name}" +
                                " title: ${it.title}" +
                                " productId: ${it.productId}" +
                                " productType: ${it.productType}" +
                                " formattedPrice: ${it.oneTimePurchaseOfferDetails?.formattedPrice}"
                    )
                    true
                } else
                    false
            }
            if (productDetails != null) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    fun queryNoAdsProduct() {
        startConnection {
            // Both IDs are queried as one-time INAPP products in a single request.
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("aa_calendar_no_ads").setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("aa_calendar_no_ads_20_off_v2").setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()
            billingClient.queryProductDetailsAsync(params, ::onProductDetails)
        }
    }

    /**
     * Acknowledgements during a restore only update the stored flag and show no toast.
     */
    private fun onRestoreAcknowledged(acknowledgePurchaseResult: BillingResult) {
        CoroutineScope(Dispatchers.IO).launch {
            lazyStore.savePurchased(acknowledgePurchaseResult.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    /**
     * Receives the owned INAPP purchases from restorePurchases and rewrites the stored flag from
     * them.
     */
    private fun onPurchasesRestored(
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        Logger.logger.tag("sdfsdgwe")
            .log("billingResult.responseCode: ${billingResult.responseCode} purchases.size: ${purchases.size}")
        // A non-OK response leaves the stored flag as it was.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // If the account owns nothing, the flag is cleared to false.
            if (purchases.isEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    lazyStore.savePurchased(false)
                }
                return
            }

            // Same scan as in onPurchasesUpdated: it stops at the first already-acknowledged
            // purchase.
            var purchased = 0
            for (purchase in purchases) {
                purchased = purchase.handlePurchase { acknowledgePurchaseResult ->
                    onRestoreAcknowledged(acknowledgePurchaseResult)
                }
                if (purchased == 2)
                    break
            }
            // Only code 2 stores true here. Code 1 stores false now, and onRestoreAcknowledged
            // writes the acknowledgement result when its callback arrives. A successful
            // acknowledgement can therefore turn false into true. Codes 3 and 0 leave false.
            if (purchased == 2)
                CoroutineScope(Dispatchers.IO).launch {
                    lazyStore.savePurchased(true)
                }
            else
                CoroutineScope(Dispatchers.IO).launch {
                    lazyStore.savePurchased(false)
                }
        }
    }

    /**
     * Queries the user's current INAPP purchases. No purchase screen is shown, so results go to
     * onPurchasesRestored rather than onPurchasesUpdated.
     */
    fun restorePurchases() {
        startConnection {
            val restorePurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            billingClient.queryPurchasesAsync(restorePurchasesParams, ::onPurchasesRestored)
        }
    }

    companion object
}
