/*
 * Checks the activity's links to outside services through their recording classes: the analytics
 * calls on JupiterActivity, GalSponsorPay's offer wall and coin requests, GalGCMessaging and
 * GalC2DMessaging registration and messages, and the FMODAudioDevice lifecycle. push plays the
 * platform delivering a messaging broadcast: it sends the intent, lets the receivers run, then
 * runs the IntentService the broadcast started. Because of this, each answer passes through both
 * messaging classes. Results are read back from App's engine calls and per-tag logs.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solderel.android.SpaceShooterFree.SpaceShooterFree;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
    @Test
    public void analyticsEventsReachTheAgentInsideTheSession()
    {
        ActivityController<SpaceShooterFree> game = App.start();
        JupiterActivity.FlurryInit("KEY", false);
        JupiterActivity.FlurrySendEvent("start");
        JupiterActivity.FlurrySendEventWithValue("score", 5);
        JupiterActivity.FlurrySendEventWithValue("name", "ace");
        JupiterActivity.FlurrySendTimedEvent("level");
        JupiterActivity.FlurrySendTimedEventWithValue("boss", 3);
        JupiterActivity.FlurrySendTimedEventWithValue("boss", "red");
        JupiterActivity.FlurryStopTimedEventWithValue("level", 1);
        JupiterActivity.FlurryStopTimedEventWithValue("boss", "red");
        game.pause().stop().destroy();
        JupiterActivity.FlurrySendEvent("late");
        // Values travel as a one-entry map under the key Value, ending a timed event drops its
        // value, and 'late', sent after destroy ended the session, is never logged.
        assertEquals(Arrays.asList("agent set up for com.solderel.android.SpaceShooterFree", "session started KEY", "event start",
                "event score {Value=5}", "event name {Value=ace}", "timed event level", "timed event boss {Value=3}", "timed event boss {Value=red}",
                "timed event ended level", "timed event ended boss", "session ended"), App.log("FlurryAgent"));
    }

    @Test
    public void offersRegisterShowTheWallAndReportCoins()
    {
        SpaceShooterFree game = App.start().get();
        GalSponsorPay offers = new GalSponsorPay(game);
        // The constructor has already stored a user id in the activity's private preferences, and
        // a second GalSponsorPay reads the same id back instead of making a new one.
        String userId = game.getPreferences(Context.MODE_PRIVATE).getString("sponsor_pay_user_id", null);
        assertTrue(userId.startsWith("SpaceShooterFree"));
        assertEquals(userId, new GalSponsorPay(game).FetchUserID());
        offers.Init();
        // App.idle runs the pending work so the registration is logged before the check.
        App.idle();
        assertTrue(App.log("SponsorPay").contains("register " + game.getSponsorPayAppID()));
        offers.DisplayOfferWall();
        ShadowActivity.IntentForResult wall = shadowOf(game).getNextStartedActivityForResult();
        // The offer wall is opened for a result under request code 255, the same code handed back
        // below.
        assertEquals(255, wall.requestCode);
        assertEquals(userId, wall.intent.getStringExtra(SponsorPayPublisher.EXTRA_USER_ID));
        int before = App.engine().size();
        game.onActivityResult(255, Activity.RESULT_CANCELED, null);
        offers.RequestNewCoins();
        App.idle();
        SponsorPayPublisher.creditCoins(30);
        offers.RequestNewCoins();
        App.idle();
        SponsorPayPublisher.failNextRequest();
        offers.RequestNewCoins();
        App.idle();
        // One coin answer per RequestNewCoins: a delta of 0 before any credit, 30 after
        // creditCoins(30), and an error once the next request is made to fail.
        assertEquals(Arrays.asList("EngineSponsorPayGotCoinsDelta 0", "EngineSponsorPayGotCoinsDelta 30", "EngineSponsorPayRequestCoinError"), App.engineSince(before));
    }

    /**
     * The push service's broadcast to the app. The receivers the manifest declares take it (GalC2DMessaging
     * too), then the service that GCM's receiver started runs it.
     */
    static void push(Intent aIntent) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so the next started service is the one this broadcast started; if no
        // receiver starts a service, started is null and the next call throws.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(aIntent.addCategory("com.solderel.android.SpaceShooterFree"));
        App.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Builds the service class named by the started intent and runs handleIntent on it
        // directly, since Robolectric does not run started services on its own.
        Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started)
                .create().handleIntent();
    }

    static Intent registration(String aKey, String aValue)
    {
        // A registration answer carrying one extra: registration_id, error or unregistered.
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(aKey, aValue);
    }

    @Test
    public void gcmRegistersKeepsTheIdAndReceivesMessages() throws Exception
    {
        SpaceShooterFree game = App.start().get();
        assertFalse(GalGCMessaging.GetIsRegistered());
        int before = App.engine().size();
        GalGCMessaging.Register("PROJECT");
        Intent request = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("PROJECT", request.getStringExtra("sender"));
        push(registration("registration_id", "reg-1"));
        assertEquals("reg-1", GalGCMessaging.GetRegistrationId());
        assertTrue(GalGCMessaging.GetIsRegistered());
        assertFalse(GalGCMessaging.GetIsRegisteredOnServer());
        // CheckIsGoogleSynched sets the synched flag from whether this archived id matches the
        // current one; here they match.
        assertEquals("reg-1", SharedPreferenceBridge.GetSharedPrefString("archived_registration_id", ""));
        GalGCMessaging.CheckIsGoogleSynched();
        assertTrue(SharedPreferenceBridge.GetSharedPrefBool("notification_google_synched", false));
        GalGCMessaging.Register("PROJECT");
        // Registering again while already registered starts no service.
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi"));
        assertTrue(App.log("libjupiter-java-GCM").contains("Entering GalGCMessaging::MessageReceived"));
        GalGCMessaging.Unregister();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(game.getApplication()).getNextStartedService().getAction());
        push(registration("unregistered", "com.solderel.android.SpaceShooterFree"));
        assertFalse(GalGCMessaging.GetIsRegistered());
        GalGCMessaging.Unregister();
        // GalC2DMessaging, declared for the same broadcasts, reports each registration answer as well: here the first.
        assertEquals(Arrays.asList("RegistrationSucceeded reg-1", "RegistrationSucceeded reg-1", "RegistrationSucceeded reg-1", "UnregistrationSucceeded", "UnregistrationSucceeded"),
                App.engineSince(before));
    }

    @Test
    public void gcmErrorsReportTheRequestThatFailed() throws Exception
    {
        App.start();
        int before = App.engine().size();
        GalGCMessaging.Register("PROJECT");
        push(registration("error", "SERVICE_NOT_AVAILABLE"));
        // LATE arrives with no request pending, so it is reported once instead of twice.
        push(registration("error", "LATE"));
        GalGCMessaging.Register("PROJECT");
        push(registration("registration_id", "reg-2"));
        GalGCMessaging.Unregister();
        // GalGCMessaging reports this error against the pending unregistration.
        push(registration("error", "TIMEOUT"));
        // Each answer reaches GalC2DMessaging first, which reports it whatever the request.
        assertEquals(Arrays.asList("RegistrationFailed SERVICE_NOT_AVAILABLE", "RegistrationFailed SERVICE_NOT_AVAILABLE", "RegistrationFailed LATE",
                "RegistrationSucceeded reg-2", "RegistrationSucceeded reg-2", "RegistrationFailed TIMEOUT", "UnregistrationFailed TIMEOUT"),
                App.engineSince(before));
        SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", "reg-old");
        GalGCMessaging.CheckIsGoogleSynched();
        // The archived id no longer matches the current reg-2, so the flag is stored as false; the
        // default of true shows the value was written and is not just missing.
        assertFalse(SharedPreferenceBridge.GetSharedPrefBool("notification_google_synched", true));
    }

    @Test
    public void c2dmRegistersAndHandsOnItsAnswers()
    {
        SpaceShooterFree game = App.start().get();
        GalC2DMessaging.Register("sender@example.com");
        Intent request = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("sender@example.com", request.getStringExtra("sender"));
        int before = App.engine().size();
        game.sendBroadcast(registration("registration_id", "c2-1"));
        game.sendBroadcast(registration("error", "ACCOUNT_MISSING"));
        game.sendBroadcast(registration("unregistered", "yes"));
        App.idle();
        // The unregistered answer reaches only the log, not the engine.
        assertEquals(Arrays.asList("RegistrationSucceeded c2-1", "RegistrationFailed ACCOUNT_MISSING"), App.engineSince(before));
        assertTrue(App.log("libjupiter-java").contains("C2DM unregistered."));
        final Bundle[] received = new Bundle[1];
        // An anonymous subclass captures what MessageReceived is given, showing that onReceive
        // passes the intent's extras on.
        new GalC2DMessaging() {
            @Override
            protected void MessageReceived(Context aContext, Bundle aMessage)
            {
                received[0] = aMessage;
            }
        }.onReceive(game, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi"));
        assertEquals("hi", received[0].getString("message"));
    }

    @Test
    public void fmodDeviceFollowsTheLifecycleWhenAGameTurnsItOn() throws Exception
    {
        Field fmod = SpaceShooterFree.class.getDeclaredField("IS_USING_FMOD");
        fmod.setAccessible(true);
        // IS_USING_FMOD is a private static flag, set through reflection and put back in finally,
        // so later tests see it false even if the lifecycle run throws.
        fmod.set(null, true);
        try
        {
            App.start().pause().resume().pause().stop().destroy();
        }
        finally
        {
            fmod.set(null, false);
        }
        // The device is started and stopped in exactly this order across the lifecycle run above.
        assertEquals(Arrays.asList("start", "start", "stop", "start", "stop", "stop"), App.log("FMODAudioDevice"));
    }
}
