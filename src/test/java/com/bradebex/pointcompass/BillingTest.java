/*
 * Tests Billing, the donation screen, by swapping the billing client it builds for a Mockito mock.
 * The test then calls by hand the listeners Billing registers, in the order the library would:
 * connection setup, then product details, purchase updates and owned purchases. open statically
 * mocks BillingClient.newBuilder only while the activity is being built, so the self-returning
 * builder mock yields the client mock; the captured state listener then drives the rest.
 * mockConstruction on the library's params builders keeps their real methods running while
 * recording which product ids were queried and which product each button buys.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import android.widget.Button;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final int[] BUTTONS = {R.id.billing_btn1, R.id.billing_btn2, R.id.billing_btn3,
            R.id.billing_btn4, R.id.billing_btn5, R.id.billing_btn6};

    /** Plays the Play Store: the client Billing builds is a mock whose listeners the test calls. */
    private final BillingClient client = mock(BillingClient.class);
    /**
     * RETURNS_SELF makes chained builder calls such as setListener return the builder itself, so
     * whatever chain Billing uses ends at the stubbed build().
     */
    private final BillingClient.Builder builder = mock(BillingClient.Builder.class, RETURNS_SELF);
    private Billing billing;

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Only the token, the state and the acknowledged flag are stubbed, the three fields these
     * tests drive consumption with.
     */
    private static Purchase purchase(String token, int state, boolean acknowledged) {
        Purchase purchase = mock(Purchase.class);
        when(purchase.getPurchaseToken()).thenReturn(token);
        when(purchase.getPurchaseState()).thenReturn(state);
        when(purchase.isAcknowledged()).thenReturn(acknowledged);
        return purchase;
    }

    /** Product details as the Play Store sends them; their constructor is the library's own. */
    private static ProductDetails product(int n) throws Exception {
        // This constructor is not public, so it is opened by reflection. The JSON's productId is
        // the id expected in queries, and its description is the expected button label.
        Constructor<ProductDetails> json = ProductDetails.class.getDeclaredConstructor(String.class);
        json.setAccessible(true);
        return json.newInstance("{\"productId\":\"donate_" + n + "\",\"type\":\"inapp\",\"description\":\"Donation " + n
                + "\",\"packageName\":\"com.bradebex.pointcompass\",\"skuDetailsToken\":\"token" + n + "\"}");
    }

    @Test
    public void withoutThePlayStoreTheButtonsDoNothing() {
        // Nothing is mocked here, so the buttons must keep the donate label and clicking them must
        // not throw.
        Billing billing = Robolectric.buildActivity(Billing.class).setup().get();
        for (int id : BUTTONS) {
            Button button = billing.findViewById(id);
            assertEquals(billing.getString(R.string.donate), button.getText().toString());
            button.performClick();
        }
    }

    private BillingClientStateListener open() {
        when(builder.build()).thenReturn(client);
        // The static mock is closed right after setup, so only the activity's creation sees the
        // fake builder.
        try (MockedStatic<BillingClient> clients = mockStatic(BillingClient.class)) {
            clients.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
            billing = Robolectric.buildActivity(Billing.class).setup().get();
        }
        ArgumentCaptor<BillingClientStateListener> setup = ArgumentCaptor.forClass(BillingClientStateListener.class);
        // Billing is expected to start the connection exactly once while it is being created.
        verify(client).startConnection(setup.capture());
        return setup.getValue();
    }

    private List<String> consumed() {
        ArgumentCaptor<ConsumeParams> consumed = ArgumentCaptor.forClass(ConsumeParams.class);
        // atLeast(0) lets the verify pass when nothing was consumed and yields an empty list;
        // tokens come back in call order.
        verify(client, atLeast(0)).consumeAsync(consumed.capture(), any(ConsumeResponseListener.class));
        List<String> tokens = new ArrayList<>();
        for (ConsumeParams params : consumed.getAllValues())
            tokens.add(params.getPurchaseToken());
        return tokens;
    }

    @Test
    public void productsLabelTheButtonsAndEachClickBuysItsProduct() throws Exception {
        BillingClientStateListener setup = open();
        ArgumentCaptor<ProductDetailsResponseListener> details = ArgumentCaptor.forClass(ProductDetailsResponseListener.class);
        List<ProductDetails> products = new ArrayList<>();
        for (int i = 1; i <= 6; i++)
            products.add(product(i));
        try (MockedConstruction<QueryProductDetailsParams.Product.Builder> queried = mockConstruction(
                QueryProductDetailsParams.Product.Builder.class, withSettings().defaultAnswer(CALLS_REAL_METHODS))) {
            setup.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
            // A successful setup is expected to build one product entry for each of donate_1 to
            // donate_6, all INAPP, in that order.
            assertEquals(6, queried.constructed().size());
            for (int i = 0; i < 6; i++) {
                verify(queried.constructed().get(i)).setProductId("donate_" + (i + 1));
                verify(queried.constructed().get(i)).setProductType(BillingClient.ProductType.INAPP);
            }
        }
        verify(client).queryProductDetailsAsync(any(QueryProductDetailsParams.class), details.capture());
        // Products arrive in order, so button i is expected to read "Donation i" and, when
        // clicked, to buy products.get(i).
        details.getValue().onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK), products);

        for (int i = 0; i < 6; i++) {
            Button button = billing.findViewById(BUTTONS[i]);
            assertEquals("Donation " + (i + 1), button.getText().toString());
            try (MockedConstruction<BillingFlowParams.ProductDetailsParams.Builder> bought = mockConstruction(
                    BillingFlowParams.ProductDetailsParams.Builder.class, withSettings().defaultAnswer(CALLS_REAL_METHODS))) {
                button.performClick();
                // The first params builder constructed during the click must carry this button's
                // product.
                verify(bought.constructed().get(0)).setProductDetails(products.get(i));
            }
        }
        // One billing flow is expected per click, six in all, each launched from the activity
        // itself.
        verify(client, times(6)).launchBillingFlow(eq(billing), any(BillingFlowParams.class));
    }

    @Test
    public void purchasesReportedOkAreConsumed() {
        open();
        ArgumentCaptor<PurchasesUpdatedListener> updates = ArgumentCaptor.forClass(PurchasesUpdatedListener.class);
        // The listener registered on the builder is the one that receives purchase updates.
        verify(builder).setListener(updates.capture());

        // A USER_CANCELED update must consume nothing, even a purchase marked PURCHASED.
        updates.getValue().onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED),
                Arrays.asList(purchase("cancelled", Purchase.PurchaseState.PURCHASED, false)));
        assertEquals(List.of(), consumed());

        // An OK update is expected to consume every listed purchase by its token, in list order.
        updates.getValue().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase("t1", Purchase.PurchaseState.PURCHASED, false), purchase("t2", Purchase.PurchaseState.PURCHASED, false)));
        assertEquals(List.of("t1", "t2"), consumed());
    }

    @Test
    public void onOpeningOnlyPurchasedUnacknowledgedOnesAreConsumed() {
        // A successful setup is expected to query the purchases already owned as well as the
        // product details.
        open().onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        ArgumentCaptor<PurchasesResponseListener> owned = ArgumentCaptor.forClass(PurchasesResponseListener.class);
        verify(client).queryPurchasesAsync(any(QueryPurchasesParams.class), owned.capture());

        // Only the purchase that is PURCHASED and not yet acknowledged gets consumed; the pending
        // and acknowledged ones are left alone.
        owned.getValue().onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(
                purchase("owed", Purchase.PurchaseState.PURCHASED, false),
                purchase("pending", Purchase.PurchaseState.PENDING, false),
                purchase("done", Purchase.PurchaseState.PURCHASED, true)));
        assertEquals(List.of("owed"), consumed());
    }

    @Test
    public void setupNotOkQueriesNothing() {
        // When setup ends with BILLING_UNAVAILABLE, neither products nor purchases may be queried.
        open().onBillingSetupFinished(result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        verify(client, never()).queryProductDetailsAsync(any(), any());
        verify(client, never()).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
    }
}
