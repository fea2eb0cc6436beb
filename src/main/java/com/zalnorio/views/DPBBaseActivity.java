package com.zalnorio.views;

import android.view.View;

import com.android.vending.billing.PlayBilling;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.utils.ToastUtils;

/**
 * Home's base: the session lock of SessionFragmentActivity, and the purchase entries for the one-time
 * upgrade and the subscription. Only a paid answer from billing makes the app premium.
 */
public class DPBBaseActivity extends SessionFragmentActivity implements PlayBilling.PurchaseListener {

    public static final String UPGRADE_PRODUCT_ID = "premium_upgrade";
    public static final String SUBSCRIPTION_PRODUCT_ID = "premium_subscription";

    public void onUpgradeAppButtonClicked(View view) {
        // One listener serves both products; onPurchaseFinished is told which product was bought.
        PlayBilling.purchase(this, UPGRADE_PRODUCT_ID, this);
    }

    public void onInfiniteGasButtonClicked(View view) {
        PlayBilling.purchase(this, SUBSCRIPTION_PRODUCT_ID, this);
    }

    @Override
    public void onPurchaseFinished(String productId, boolean paid) {
        // Any unpaid answer leaves the premium flag as it was and only shows a toast.
        if (paid) {
            DMApplication.setPremium(true);
        } else {
            ToastUtils.display(this, R.string.purchase_not_completed);
        }
    }
}
