/*
 * Robolectric tests of in-app billing against a fake BillingService offering product a at 1.00 and
 * b at 2.00. One RSA key pair per JVM signs purchase JSON, and its public key goes into the shadow
 * bindings so the game can verify purchases. ready waits for the billing helper's setup. purchase
 * sends COMMERCE_PURCHASE and returns the last string posted as a native result, which the game
 * then passes to the service as the purchase payload. canceled returns the arguments of the i-th
 * cancel message.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

public class BillingTest extends GameTestBase
{
  static KeyPair keys;

  @Before
  public void store() throws Exception
  {
    // The pair is generated on the first test only and reused through the static field.
    if (keys == null)
      keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // The Base64 public key goes into the shadow's atValues under 0xFC1D; sales signed by sign are
    // accepted below, and one signed over other JSON is refused.
    ShadowNativeBindings.atValues.put(0xFC1D, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    BillingService.reset();
    BillingService.addProduct("a", "1.00");
    BillingService.addProduct("b", "2.00");
  }

  static String json(String sku, String payload)
  {
    // Order id is always o1 and the token is t plus the sku, for example ta, so only sku and
    // payload vary.
    return "{\"orderId\":\"o1\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"t" + sku + "\"}";
  }

  static String sign(String json)
  {
    try
    {
      // Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes the result; checked exceptions
      // become unchecked so the sale lambdas can call it.
      Signature s = Signature.getInstance("SHA1withRSA");
      s.initSign(keys.getPrivate());
      s.update(json.getBytes("UTF-8"));
      return Base64.getEncoder().encodeToString(s.sign());
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException
  {
    // Up to 200 rounds of 50 ms, about 10 seconds, each idling the main looper so posted work
    // runs; the final assert fails rather than passing silently on timeout.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
    {
      Thread.sleep(50);
      idle();
    }
    assertTrue(done.getAsBoolean());
  }

  void ready() throws InterruptedException
  {
    startGame();
    waitFor(() -> activity.iabHelper.isSetupDone());
  }

  static void later(int seconds)
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  String purchase(String sku)
  {
    send("COMMERCE_PURCHASE", sku);
    List<ShadowNativeBindings.Call> ids = calls("PostNativeResult");
    return (String)ids.get(ids.size() - 1).args[0];
  }

  List<Object> canceled(int i)
  {
    return messages("COMMERCE_PURCHASE_CANCELED").get(i);
  }

  @Test
  public void failedSetupIsToastedOncePerCodeDisposedAndRetriedWhileNotPaused() throws Exception
  {
    // Support code 3 makes setup fail, so the helper is dropped, availability answers false, and a
    // purchase is canceled with its id and flags true, false.
    BillingService.setSupport(3);
    startGame();
    waitFor(() -> activity.iabHelper == null);
    assertEquals(0, ShadowToast.shownToastCount()); // debug toast, not a dev server
    send("COMMERCE_CHECK_AVAILABLE");
    assertEquals(List.of(false), messages("COMMERCE_CHECK_AVAILABLE_COMPLETED").get(0));
    String id = purchase("a");
    assertEquals(List.of(id, true, false), canceled(0));

    // Only with a dev server is a failure toasted; the retry a second later fails with the new
    // code 2 and is the first toasted.
    ShadowNativeBindings.devServer = true;
    BillingService.setSupport(2);
    later(1);
    waitFor(() -> ShadowToast.shownToastCount() == 1);
    later(1); // the same code again: not toasted
    waitFor(() -> activity.iabHelper == null);

    // Setup would now succeed, but no retry runs while paused, even after 3 seconds; after resume
    // one succeeds within a second without another toast.
    BillingService.setSupport(0);
    controller.pause();
    later(3);
    assertNull(activity.iabHelper);
    controller.resume();
    later(1);
    waitFor(() -> activity.iabHelper != null && activity.iabHelper.isSetupDone());
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void productInfoAnswersPricesAndConsumesOwnedConsumablesInOneBatch() throws Exception
  {
    // Both products are owned and consumable; after the price reply, given as sku and price pairs
    // in request order, both must end up consumed.
    BillingService.addOwned(json("a", "p"), sign(json("a", "p")));
    BillingService.addOwned(json("b", "p"), sign(json("b", "p")));
    ShadowNativeBindings.consumable = true;
    ready();
    send("COMMERCE_CHECK_AVAILABLE");
    assertEquals(List.of(true), messages("COMMERCE_CHECK_AVAILABLE_COMPLETED").get(0));

    send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "a", "b");
    await("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED");
    assertEquals(List.of("a", "1.00", "b", "2.00"), messages("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED").get(0));
    waitFor(() -> !BillingService.isOwned("a") && !BillingService.isOwned("b"));
  }

  @Test
  public void unpaidPurchasePostsItsIdThenIsCanceled() throws Exception
  {
    ready();
    String id = purchase("a");
    List<String> lines = ShadowNativeBindings.lines();
    // The id is posted second to last, just before a cancel whose flags are false, false for a
    // sale the service never completed.
    assertEquals("PostNativeResult \"" + id + "\"", lines.get(lines.size() - 2));
    assertEquals(List.of(id, false, false), canceled(0));
  }

  @Test
  public void signedSaleWithItsOwnPayloadCompletesAndIsConsumed() throws Exception
  {
    ShadowNativeBindings.consumable = true;
    ready();
    BillingService.sellNext((sku, payload) -> new String[] { json(sku, payload), sign(json(sku, payload)) });
    String id = purchase("a");
    // Completion carries sku, order id, original JSON and signature, and the JSON's payload equals
    // the posted id.
    assertEquals(List.of("a", "o1", json("a", id), sign(json("a", id))), messages("COMMERCE_PURCHASE_COMPLETED").get(0));
    waitFor(() -> !BillingService.isOwned("a"));
  }

  @Test
  public void badSignatureStalePayloadAndBusyHelperAreRefused() throws Exception
  {
    ready();
    // The signature covers sku x, not the JSON sold, so the purchase is refused with flags true,
    // false.
    BillingService.sellNext((sku, payload) -> new String[] { json(sku, payload), sign(json("x", payload)) });
    String id = purchase("a");
    assertEquals(List.of(id, true, false), canceled(0));

    // This sale carries the previous purchase's id as payload; the cancel names the order id o1
    // instead of an id.
    BillingService.sellNext(json("b", id), sign(json("b", id)));
    purchase("b");
    assertEquals(List.of("o1", true, false), canceled(1));

    // The product info request is sent straight to Java and never awaited; the purchase that
    // follows is canceled with its third flag true, and none of the three purchases completes.
    NativeBindings.SendJavaMessage("COMMERCE_PRODUCT_INFO_REQUEST", new Object[] { 1, "b" });
    id = purchase("b");
    assertEquals(List.of(id, true, true), canceled(2));
    assertTrue(messages("COMMERCE_PURCHASE_COMPLETED").isEmpty());
  }
}
