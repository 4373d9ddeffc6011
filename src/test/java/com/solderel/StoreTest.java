/*
 * Exercises in-app buying through JupiterActivity against the OuyaFacade instance, whose
 * reachability, purchase answer and receipts a test sets before buying. purchase buys, runs the
 * pending work and returns the engine calls it caused as a list string. signIn plays the sign-in
 * screen's pause, result and resume and returns the purchase calls that follow. store is one
 * static instance, and tests that need a clean store call reset first.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ouya.console.api.OuyaFacade;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
    static OuyaFacade store = OuyaFacade.getInstance();

    static String purchase(String aProduct) throws InterruptedException
    {
        int before = App.engine().size();
        JupiterActivity.BuyProduct(aProduct, "");
        App.idle();
        // Only calls added after the purchase started, as a list string such as
        // [EnginePurchaseFailed NOPE].
        return App.engineSince(before).toString();
    }

    @Test
    public void productListArrivesAtStartInTheStoreOrder()
    {
        App.start();
        // Six products arrive at start, indexed from 0 in the store's order; index 5 is the
        // full-game unlock at 2.0.
        assertEquals(6, JupiterActivity.GetProductCount());
        assertEquals("REMNANT_PACK_01", JupiterActivity.GetProductID((short) 0));
        assertEquals("Remnant Pack 1", JupiterActivity.GetProductTitle((short) 0));
        assertEquals(0.99f, JupiterActivity.GetProductPrice((short) 0), 0.0001f);
        assertEquals("UNLOCK_FULL_GAME", JupiterActivity.GetProductID((short) 5));
        assertEquals(2.0f, JupiterActivity.GetProductPrice((short) 5), 0.0001f);
        assertTrue(JupiterActivity.IsBillingSupported());
    }

    @Test
    public void unreachableStoreOffersToTryAgain()
    {
        store.reset();
        store.setReachable(false);
        App.launch();
        // With the store unreachable, billing is off right after launch.
        assertFalse(JupiterActivity.IsBillingSupported());
        App.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error : Online store out of reach.", shadowOf(dialog).getTitle().toString());
        // The negative button dismisses the dialog and leaves billing off.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(dialog.isShowing() || JupiterActivity.IsBillingSupported());
        App.idle();
        store.setReachable(true);
        // Once the store is reachable, the positive button of the latest dialog tries again and
        // billing comes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(JupiterActivity.IsBillingSupported());
    }

    @Test
    public void purchasesFailUnpaidAndSucceedOncePaid() throws Exception
    {
        App.start();
        // Without ANSWER_PAID set by this test, the purchase fails and leaves the product unowned.
        assertEquals("[EnginePurchaseFailed UNLOCK_FULL_GAME]", purchase("UNLOCK_FULL_GAME"));
        assertFalse(JupiterActivity.IsProductPurchased("UNLOCK_FULL_GAME"));
        store.setPurchaseAnswer(OuyaFacade.ANSWER_PAID);
        assertEquals("[EnginePurchaseSucceeded REMNANT_PACK_02]", purchase("REMNANT_PACK_02"));
        assertTrue(JupiterActivity.IsProductPurchased("REMNANT_PACK_02"));
    }

    @Test
    public void unknownProductsIapOffUnencryptedAndRepeatedAnswersFail() throws Exception
    {
        App.start();
        store.setPurchaseAnswer(OuyaFacade.ANSWER_PAID);
        // An id outside the product list fails even when the store pays.
        assertEquals("[EnginePurchaseFailed NOPE]", purchase("NOPE"));
        assertEquals("[EnginePurchaseSucceeded REMNANT_PACK_04]", purchase("REMNANT_PACK_04"));
        int before = App.engine().size();
        store.replayLastAnswer();
        App.idle();
        // A success answer given directly with plain JSON fails too, as does the replayed answer
        // before it.
        JupiterActivity.purchaseListener.onSuccess("{\"uuid\":\"1\"}");
        assertEquals(Arrays.asList("EnginePurchaseFailed REMNANT_PACK_04", "EnginePurchaseFailed REMNANT_PACK_04"), App.engineSince(before));
        Field iap = SpaceShooterFree.class.getDeclaredField("IS_USING_IAP");
        iap.setAccessible(true);
        iap.set(null, false);
        try
        {
            // With IS_USING_IAP off, BuyProduct returns false and the failure still reaches the
            // engine; the flag is restored in finally.
            assertFalse(JupiterActivity.BuyProduct("REMNANT_PACK_04", ""));
            assertEquals("EnginePurchaseFailed REMNANT_PACK_04", App.engine().get(App.engine().size() - 1));
        }
        finally
        {
            iap.set(null, true);
        }
    }

    /**
     * The sign-in screen pauses the game; its result arrives before the game resumes, as on Android.
     * Answers the purchase calls the engine received from the result on.
     */
    static List<String> signIn(ActivityController<SpaceShooterFree> aGame, int aRequestCode, int aResultCode)
    {
        int before = App.engine().size();
        aGame.pause();
        aGame.get().onActivityResult(aRequestCode, aResultCode, null);
        aGame.resume();
        App.idle();
        // A further pause and resume after the pending work has run, so any purchase call a later
        // resume would make is counted too.
        aGame.pause().resume();
        List<String> purchases = new ArrayList<String>();
        for (String call : App.engineSince(before))
            if (call.startsWith("EnginePurchase"))
                purchases.add(call);
        return purchases;
    }

    @Test
    public void signInRestartsThePurchaseOrFailsIt() throws Exception
    {
        ActivityController<SpaceShooterFree> game = App.start();
        store.setPurchaseAnswer(OuyaFacade.ANSWER_SIGN_IN);
        // A sign-in answer sends nothing to the engine yet and opens the sign-in screen for
        // request code 1.
        assertEquals("[]", purchase("REMNANT_PACK_03"));
        assertEquals(1, shadowOf(game.get()).getNextStartedActivityForResult().requestCode);
        store.setPurchaseAnswer(OuyaFacade.ANSWER_PAID);
        assertEquals(Arrays.asList("EnginePurchaseSucceeded REMNANT_PACK_03"), signIn(game, 1, Activity.RESULT_OK));
        store.setPurchaseAnswer(OuyaFacade.ANSWER_SIGN_IN);
        purchase("REMNANT_PACK_02");
        store.setPurchaseAnswer(OuyaFacade.ANSWER_UNPAID);
        // After sign-in the purchase is retried with the answer set at that moment, and unpaid
        // makes it fail.
        assertEquals(Arrays.asList("EnginePurchaseFailed REMNANT_PACK_02"), signIn(game, 1, Activity.RESULT_OK));
        store.setPurchaseAnswer(OuyaFacade.ANSWER_SIGN_IN);
        purchase("REMNANT_PACK_01");
        int before = App.engine().size();
        game.get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        game.get().onActivityResult(255, Activity.RESULT_CANCELED, null);
        // Results with other request codes, 2 and 255, leave the pending purchase untouched.
        assertEquals("[]", App.engineSince(before).toString());
        // Cancelling the sign-in fails the purchase that asked for it.
        assertEquals(Arrays.asList("EnginePurchaseFailed REMNANT_PACK_01"), signIn(game, 1, Activity.RESULT_CANCELED));
    }

    @Test
    public void comingBackWhileTheStoreIsPendingFails() throws Exception
    {
        ActivityController<SpaceShooterFree> game = App.start();
        store.setPurchaseAnswer(OuyaFacade.ANSWER_PAID);
        int before = App.engine().size();
        JupiterActivity.BuyProduct("REMNANT_PACK_01", "");
        game.get().onResume();
        // Resuming while the store answer is still pending fails the purchase at once; the idle
        // afterwards lets the pending answer run.
        assertEquals(Arrays.asList("EnginePurchaseFailed REMNANT_PACK_01"), App.engineSince(before));
        App.idle();
    }

    @Test
    public void receiptsAtStartMarkProductsOwned()
    {
        store.reset();
        store.addReceipt("REMNANT_PACK_05");
        // The receipt counts only once the store is queried at launch.
        assertFalse(JupiterActivity.IsProductPurchased("REMNANT_PACK_05"));
        App.launch();
        assertTrue(JupiterActivity.IsProductPurchased("REMNANT_PACK_05"));
    }
}
