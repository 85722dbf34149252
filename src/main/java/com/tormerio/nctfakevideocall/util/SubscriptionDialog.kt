package com.tormerio.nctfakevideocall.util

import android.app.Activity
import android.app.Dialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails

/** The premium subscription's dialog: it holds the listing and the billing processor; nothing shows it yet. */
class SubscriptionDialog(
    activity: Activity,
    val skuDetails: SkuDetails?,
    val isSubscriptionUpdateSupported: Boolean,
    val bp: BillingProcessor
) : Dialog(activity)
