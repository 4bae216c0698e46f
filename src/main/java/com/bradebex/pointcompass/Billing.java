/*
 * Donation screen that sells six one-time in-app products through Google Play Billing and consumes
 * each purchase so it can be bought again. onCreate builds the BillingClient with a purchase
 * listener and connects. After a successful setup, getProductDetails fills items and labels the
 * six buttons, while queryPurchases finishes purchases that are still unacknowledged. Each click
 * method launches the purchase flow for its product. The result comes back through the listener,
 * which hands purchases to handlePurchase for consumption. When the service drops, startConnection
 * runs again and repeats this setup.
 */
package com.bradebex.pointcompass;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class Billing extends ActivityEna
{
    /**
     * Created once in onCreate and shared by every query, purchase flow and consume call in this
     * activity.
     */
    private BillingClient billingClient;
    /**
     * Product details in the order Play returned them. Index n goes with button n+1, both for the
     * label and for the click method.
     */
    private List<ProductDetails> items;
    /**
     * Labeled from the product descriptions once details arrive. Until then they keep their layout
     * text.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6;

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Billing.this.finish();
            }
        });

        btn1 = findViewById(R.id.billing_btn1);
        btn2 = findViewById(R.id.billing_btn2);
        btn3 = findViewById(R.id.billing_btn3);
        btn4 = findViewById(R.id.billing_btn4);
        btn5 = findViewById(R.id.billing_btn5);
        btn6 = findViewById(R.id.billing_btn6);

        // The listener receives the results of purchase flows started from the click methods.
        // enablePendingPurchases lets the client report purchases that are still awaiting payment.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
            {
                // A cancelled or failed flow, or a null list, is ignored. On OK, every returned
                // purchase goes to handlePurchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                {
                    for (Purchase purchase: purchases)
                    {
                        handlePurchase(purchase);
                    }
                }
            }
        }).build();

        // Product details and existing purchases are requested only from the setup callback, not
        // here.
        startConnection();
    }

    //---------------------------------------------------------------------------------------------

    private void queryPurchases()
    {
        // On opening, purchases that are PURCHASED but not yet acknowledged are consumed too. This
        // finishes purchases whose update never reached the listener. It runs once the setup has
        // finished: before that the client answers SERVICE_DISCONNECTED.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
            {
                // A failed query is dropped without retry. The next opening of the screen runs it
                // again through startConnection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for (Purchase purchase: purchases)
                    {
                        // Only entries that are PURCHASED and not acknowledged are consumed.
                        // Pending ones wait until a later update or query reports them as
                        // purchased.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                        {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    private void startConnection()
    {
        // Connects asynchronously, and the listener decides what happens once the service answers.
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                // Product details and purchases are requested only after a successful setup. Any
                // other response code leaves the buttons with their layout text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Both requests start together and may finish in either order, since neither
                    // depends on the other.
                    getProductDetails();
                    queryPurchases();
                }

            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Reconnects at once each time the service drops, with no delay or attempt limit.
                // After each successful setup, both requests above run again.
                startConnection();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    private void getProductDetails()
    {
        // Six INAPP product ids, donate_1 to donate_6, sent together in one request.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_1")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_2")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_3")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_4")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_5")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("donate_6")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        // The answer arrives in a callback. A non-OK code changes neither items nor the button
        // texts.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener()
        {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // items is assigned only here. The click handlers do nothing until it is set.
                    items = productDetailsList;
                    // Button n gets the description of element n-1, the same element that clickN
                    // buys. These lines need the list to hold at least six entries.
                    btn1.setText(productDetailsList.get(0).getDescription());
                    btn2.setText(productDetailsList.get(1).getDescription());
                    btn3.setText(productDetailsList.get(2).getDescription());
                    btn4.setText(productDetailsList.get(3).getDescription());
                    btn5.setText(productDetailsList.get(4).getDescription());
                    btn6.setText(productDetailsList.get(5).getDescription());
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    private void handlePurchase(Purchase purchase)
    {
        // Consumption needs only the purchase token. The Purchase object itself is not kept.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The consume result is ignored. A purchase whose consume fails stays unacknowledged, so
        // queryPurchases picks it up again the next time the screen opens.
        ConsumeResponseListener listener = new ConsumeResponseListener()
        {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {

            }
        };

        // Consuming an in-app product also acknowledges it and makes the same product purchasable
        // again.
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void click1(View view)
    {
        // Starts the purchase of items[0], once the products have arrived. The outcome arrives
        // through the PurchasesUpdatedListener, not through the returned result. click2 to click6
        // do the same for indices 1 to 5.
        if (items == null)
            return;
        // The flow takes a list of products, here holding just the one for this button.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(0))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        // The returned BillingResult is not checked. The activity is passed so that Play can show
        // its purchase screen over it.
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Same as click1, but for items[1], the product labeled on btn2.
     */
    public void click2(View view)
    {
        if (items == null)
            return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(1))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Same as click1, but for items[2], the product labeled on btn3.
     */
    public void click3(View view)
    {
        if (items == null)
            return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(2))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Same as click1, but for items[3], the product labeled on btn4.
     */
    public void click4(View view)
    {
        if (items == null)
            return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(3))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Same as click1, but for items[4], the product labeled on btn5.
     */
    public void click5(View view)
    {
        if (items == null)
            return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(4))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Same as click1, but for items[5], the product labeled on btn6.
     */
    public void click6(View view)
    {
        if (items == null)
            return;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(items.get(5))
                        .build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(this, params);
    }

    /**
     * Wraps the base context with ViewPump so that views inflated in this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
