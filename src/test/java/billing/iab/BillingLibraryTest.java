/*
 * Robolectric tests of the billing classes: reading purchases from the store's binder into an
 * Inventory, verifying signatures with Security, building Purchase and SkuDetails from JSON, and
 * the messages of IabResult and IabException. Keys are generated on every run, so each signature
 * is made here with SHA1withRSA over the purchase JSON.
 */
package billing.iab;

import static org.junit.Assert.*;

import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingLibraryTest {
    /**
     * Purchase JSON with a product ID and a token but no developer payload.
     */
    private static final String DATA = "{\"productId\":\"upgrade\",\"purchaseToken\":\"t1\"}";

    private static KeyPair keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // Small RSA keys are enough here, because only whether verification passes or fails is
        // checked.
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    /**
     * The import makes Base64 the JDK class in this file, not the class of the same name in this
     * package.
     */
    private static String b64(byte[] bytes) { return Base64.getEncoder().encodeToString(bytes); }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        // getBytes uses the default charset; the JSON signed here is plain ASCII.
        sig.update(data.getBytes());
        return b64(sig.sign());
    }

    @Test public void ownedPurchaseIsHeldVerifiedAndDescribed() throws Exception {
        InAppBillingStandIn store = new InAppBillingStandIn();
        store.addOwnedItem("upgrade", "payload");
        ResponseCodes billing = new ResponseCodes(RuntimeEnvironment.getApplication());
        // Setting the service directly skips startSetup and its bind, so readPurchases talks to
        // the store's binder at once.
        billing.service = store.binder;
        Inventory inv = new Inventory();
        IabResult result = billing.readPurchases(inv);
        assertTrue(result.isSuccess());
        // IabResult appends the described code to the message: "Inventory refreshed" plus "
        // (response: 0:OK)".
        assertEquals("Inventory refreshed (response: 0:OK)", result.getMessage());
        Purchase upgrade = inv.getPurchase("upgrade");
        assertEquals("payload", upgrade.getDeveloperPayload());
        inv.addSkuDetails(new SkuDetails(ResponseCodes.ITEM_TYPE_INAPP, "{\"productId\":\"upgrade\",\"price\":\"0.99\"}"));
        assertEquals("upgrade", inv.skuDetailsMap.get("upgrade").getProductId());

        KeyPair pair = keys();
        // The public key is passed as Base64 of its X.509 encoding, and the signature as Base64
        // too.
        assertTrue(Security.verifyPurchase(b64(pair.getPublic().getEncoded()), upgrade.json, sign(pair.getPrivate(), upgrade.json)));
    }

    @Test public void badSignaturesEmptyInputsAndBadKeys() throws Exception {
        KeyPair pair = keys(), other = keys();
        String key = b64(pair.getPublic().getEncoded()), sig = sign(pair.getPrivate(), DATA);
        // Each row is key, data and signature. Every row, including the empty and null inputs,
        // must be refused with false rather than an exception.
        String[][] refused = {
                {key, DATA.replace("t1", "t2"), sig},           // data changed after signing
                {key, DATA, sign(other.getPrivate(), DATA)},    // signed with another key
                {key, DATA, "not base64 !"},
                {"", DATA, sig}, {key, "", sig}, {key, DATA, ""}, {null, DATA, sig}};
        for (String[] c : refused) assertFalse(Arrays.toString(c), Security.verifyPurchase(c[0], c[1], c[2]));
        // Key text that is not Base64, or Base64 that does not hold a key, throws
        // IllegalArgumentException instead of returning false.
        for (String badKey : new String[] {"not base64 !", b64("no key".getBytes())})
            assertThrows(IllegalArgumentException.class, () -> Security.verifyPurchase(badKey, DATA, sig));
    }

    @Test public void inventoryAndSkuDetailsFromJson() throws Exception {
        Inventory inv = new Inventory();
        inv.addPurchase(new Purchase("inapp", DATA));
        // A second purchase with the same product ID replaces the first, so the inventory keeps
        // token t2.
        inv.addPurchase(new Purchase("inapp", DATA.replace("t1", "t2")));
        inv.addPurchase(new Purchase("subs", "{\"productId\":\"monthly\"}"));
        assertEquals("t2", inv.getPurchase("upgrade").getToken());
        assertNull(inv.getPurchase("donate"));
        // After the replacement only one inapp SKU remains, and the subs purchase is left out by
        // its type.
        assertEquals(Collections.singletonList("upgrade"), inv.getPurchasesByType("inapp"));
        assertEquals(Collections.emptyList(), inv.getPurchasesByType("other"));
        List<String> skus = inv.getAllPurchaseSkus();
        // Clearing the returned list must leave the inventory unchanged, so the next call still
        // returns two SKUs.
        skus.clear();
        assertEquals(2, inv.getAllPurchaseSkus().size());
        // A missing productId reads as an empty string.
        assertEquals("", new SkuDetails("inapp", "{\"price\":\"1\"}").getProductId());
        assertThrows(JSONException.class, () -> new SkuDetails("inapp", "not json"));
        // A JSON array is not an object, so Purchase throws.
        assertThrows(JSONException.class, () -> new Purchase("inapp", "[]"));
    }

    @Test public void resultsDescribeTheirCodes() {
        // Rows are code, message and expected getMessage(). A null, empty or blank message gives
        // the bare description, and any other message is followed by " (response: ...)".
        Object[][] cases = {
                {0, null, "0:OK"}, {7, " ", "7:Item already owned"}, {8, "Consuming", "Consuming (response: 8:Item not owned)"},
                {-1005, "", "-1005:User cancelled"}, {-1001, null, "-1001:Remote exception"}, {9, null, "9:Unknown"},
                {-7, null, "-7:Unknown"}};
        for (Object[] c : cases) {
            IabResult r = new IabResult((Integer) c[0], (String) c[1]);
            assertEquals(c[2], r.getMessage());
            // Only code 0 counts as success, and isFailure is always the opposite of isSuccess.
            assertEquals(c[0].equals(0), r.isSuccess());
            assertEquals(!c[0].equals(0), r.isFailure());
        }
        Exception cause = new Exception("cause");
        IabException e = new IabException(3, "Setup", cause);
        // IabException builds its message the same way IabResult does and keeps the cause it was
        // given; the two-argument form has no cause.
        assertEquals("Setup (response: 3:Billing unavailable)", e.getMessage());
        assertEquals(3, e.getResult().responseCode);
        assertSame(cause, e.getCause());
        assertNull(new IabException(0, null).getCause());
    }
}
