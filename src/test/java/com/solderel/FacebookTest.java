/*
 * Robolectric tests for the Facebook layer that JupiterActivity exposes to the engine. They cover
 * login and logout, stored tokens, feed posts, web dialogs, queries, achievements and opening a
 * profile. game() starts the app, grants INTERNET and sets up a FacebookService over a temporary
 * directory. answer() writes the reply for one request, named after its path with slashes as
 * underscores, for example me_feed for me/feed. Login and dialog pages are finished by handing a
 * redirect URL to the shown WebView's client, and results are checked in the engine call record
 * and in the requests the service logged.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.solderel.android.SpaceShooterFree.SpaceShooterFree;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookService;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * Temporary directory holding one answer file per request name, filled by answer() before the
     * request is made.
     */
    private File mAnswers;
    /**
     * Service whose logged requests the tests inspect, and which one test stops to make it
     * unreachable.
     */
    private FacebookService mService;

    /** The game started, FacebookInit done, the service stand-in answering from mAnswers. */
    ActivityController<SpaceShooterFree> game() throws Exception
    {
        ActivityController<SpaceShooterFree> game = App.start();
        shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.INTERNET);
        mAnswers = Files.createTempDirectory("facebook").toFile();
        mService = new FacebookService(mAnswers);
        mService.point();
        // FacebookInit comes last, once the service is already set up.
        JupiterActivity.FacebookInit("123");
        return game;
    }

    void answer(String aName, String aContent) throws Exception
    {
        Files.write(new File(mAnswers, aName).toPath(), aContent.getBytes());
    }

    void storeToken(Activity aGame, long aExpires)
    {
        // Writes token T and an absolute expiry in milliseconds under access_token and
        // access_expires, the same keys the login test finds T2 under after a real login.
        aGame.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "T").putLong("access_expires", aExpires).commit();
    }

    static WebView webView(View aView)
    {
        if (aView instanceof WebView)
            return (WebView) aView;
        // Depth-first search for the first WebView under aView. A view that is not a group skips
        // the loop and yields null.
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++)
            if (webView(((ViewGroup) aView).getChildAt(i)) != null)
                return webView(((ViewGroup) aView).getChildAt(i));
        return null;
    }

    /** Completes the shown dialog page as the service would, through its redirect. */
    static void complete(String aRedirect)
    {
        // Only the most recent dialog is driven, so each dialog call must be followed by its own
        // complete before the next dialog opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = webView(dialog.getWindow().getDecorView());
        // Passing the redirect to the client, as a page load would, makes the dialog code act on
        // the URL's success, cancel or error parameters.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, aRedirect);
        App.idle();
    }

    /** Runs the login activity that authorize started, completes its page, and hands its result back. */
    static void completeLogin(SpaceShooterFree aGame, String aRedirect)
    {
        Intent started = shadowOf(aGame).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started);
        // The game is set as the calling activity, so the login activity sees it as the one that
        // started it.
        shadowOf(login.get()).setCallingActivity(aGame.getComponentName());
        login.setup();
        App.idle();
        complete(aRedirect);
        // The login's result code and intent are handed to the game under request code 32665. The
        // cancel test uses the same code with RESULT_CANCELED.
        aGame.onActivityResult(32665, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        App.idle();
    }

    @Test
    public void loginCompletesStoresTheTokenAndComesBackValid() throws Exception
    {
        ActivityController<SpaceShooterFree> game = game();
        assertFalse(JupiterActivity.FacebookIsLoggedIn());
        JupiterActivity.FacebookLogin();
        App.idle();
        // A success redirect carries the token in its fragment: T2, valid for 3600 seconds.
        completeLogin(game.get(), "fbconnect://success#access_token=T2&expires_in=3600");
        assertTrue(App.engine().contains("EngineFacebookDidLogin"));
        assertEquals("T2", game.get().getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
        // Re-initialising has to find T2 for the next checks to pass, which shows the token was
        // saved to preferences, not only held by the old session.
        JupiterActivity.FacebookInit("123");
        assertTrue(JupiterActivity.FacebookIsLoggedIn());
        assertEquals("T2", JupiterActivity.FacebookGetUserAccessToken());
        assertTrue(JupiterActivity.FacebookGetAccessExpires() > System.currentTimeMillis());
        game.pause().resume();
    }

    @Test
    public void loginWithAStoredTokenIsImmediateAndCancelOrErrorDoNotLogIn() throws Exception
    {
        ActivityController<SpaceShooterFree> game = game();
        JupiterActivity.FacebookLogin();
        App.idle();
        int before = App.engine().size();
        // Cancelling reports EngineFacebookDidNotLogin true, while the error redirect below
        // reports it with false, so the flag tells a cancel apart from an error.
        game.get().onActivityResult(32665, Activity.RESULT_CANCELED, null);
        App.idle();
        assertEquals(Arrays.asList("EngineFacebookDidNotLogin true"), App.engineSince(before));
        JupiterActivity.FacebookInit("123");
        JupiterActivity.FacebookLogin();
        App.idle();
        completeLogin(game.get(), "fbconnect://success?error=server_error&error_description=down");
        assertEquals("EngineFacebookDidNotLogin false", App.engine().get(App.engine().size() - 1));
        // With a token valid for another hour, FacebookLogin reports success at once, with no
        // login activity and no idling.
        storeToken(game.get(), System.currentTimeMillis() + 3600000);
        JupiterActivity.FacebookInit("123");
        JupiterActivity.FacebookLogin();
        assertEquals("EngineFacebookDidLogin", App.engine().get(App.engine().size() - 1));
        assertEquals("T", JupiterActivity.FacebookGetUserAccessToken());
    }

    @Test
    public void logoutExpiresTheSessionAndStaysLoggedOut() throws Exception
    {
        ActivityController<SpaceShooterFree> game = game();
        storeToken(game.get(), System.currentTimeMillis() + 3600000);
        assertTrue(JupiterActivity.FacebookIsLoggedIn());
        // Logout calls the auth.expireSession method, so its answer is written first. The engine
        // hears of the logout asynchronously, hence the await.
        answer("auth.expireSession", "true");
        JupiterActivity.FacebookLogout();
        App.await("EngineFacebookDidLogout");
        assertTrue(mService.requests().toString().contains("method=auth.expireSession"));
        assertFalse(JupiterActivity.FacebookIsLoggedIn());
    }

    @Test
    public void publishPostsToTheFeed() throws Exception
    {
        ActivityController<SpaceShooterFree> game = game();
        storeToken(game.get(), System.currentTimeMillis() + 3600000);
        assertTrue(JupiterActivity.FacebookIsLoggedIn());
        // The post succeeds when the answer carries an id. The logged request shows the token and
        // all five arguments sent with format json.
        answer("me_feed", "{\"id\":\"1_2\"}");
        assertTrue(JupiterActivity.FacebookPublish("Name", "http://link", "Caption", "Description", "http://image"));
        assertEquals("POST me/feed {access_token=T, caption=Caption, description=Description, format=json, link=http://link, method=POST, name=Name, picture=http://image}",
                mService.requests().get(0));
        // An error object in the answer makes FacebookPublish return false.
        answer("me_feed", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"expired\"}}");
        assertFalse(JupiterActivity.FacebookPublish("Name", "http://link", "Caption", "Description", "http://image"));
    }

    @Test
    public void dialogsReportCompletionOrCancel() throws Exception
    {
        game();
        int before = App.engine().size();
        // Feed and friend-wall dialogs report DialogDidComplete, or DidNotComplete true on cancel,
        // and the app request reports DidComplete. The invite dialog reports
        // GotInviteFriendsResponse true on success and false on cancel.
        JupiterActivity.FacebookPublishDialog("Name", "http://link", "Caption", "Description", "http://image");
        complete("fbconnect://success?post_id=1_2");
        JupiterActivity.FacebookPublishFriendWall("42", "Name", "http://link", "Caption", "Description", "http://image");
        complete("fbconnect://cancel");
        JupiterActivity.FacebookFriendsAppRequest();
        complete("fbconnect://success?request=7");
        JupiterActivity.FacebookSendInviteFriendsDialogRequest("Title", "Message", "42,43");
        complete("fbconnect://success?request=8");
        JupiterActivity.FacebookSendInviteFriendsDialogRequest("Title", "Message", "42,43");
        complete("fbconnect://cancel");
        assertEquals(Arrays.asList("EngineFacebookDialogDidComplete", "EngineFacebookDialogDidNotComplete true", "EngineFacebookDialogDidComplete",
                "EngineFacebookGotInviteFriendsResponse true", "EngineFacebookGotInviteFriendsResponse false"), App.engineSince(before));
    }

    @Test
    public void queriesHandTheirAnswersToTheEngine() throws Exception
    {
        game();
        // These requests complete asynchronously, so each result is awaited rather than checked
        // right after the call.
        answer("me", "{\"name\":\"Ace\"}");
        JupiterActivity.FacebookRequestUsername();
        App.await("EngineFacebookSetUsername Ace");
        // One fql.query answer serves every later FQL request here. It has two entries, so the
        // friends list reports 2, and the first entry's pic_square and first_name answer the
        // queries for user 42.
        answer("fql.query", "[{\"uid\":1,\"first_name\":\"Ace\",\"pic_square\":\"http://p\"},{\"uid\":2}]");
        JupiterActivity.FacebookRequestUserInfos();
        App.await("EngineFacebookGotUserInfos [{");
        JupiterActivity.FacebookRequestFriendList();
        App.await("EngineFacebookGotFriendsList 2 [{");
        JupiterActivity.FacebookRequestNonAppUserFriends();
        App.await("EngineFacebookGotNonAppUserFriendsResponse [{");
        JupiterActivity.FacebookRequestProfilePictureUrlForUserId("42");
        App.await("EngineFacebookGotProfilePicUrlResponse 42 http://p");
        JupiterActivity.FacebookRequestFirstNameForUserId("42");
        App.await("EngineFacebookGotFirstNameResponse 42 Ace");
    }

    @Test
    public void queriesReportBadAnswersAndAnUnreachableService() throws Exception
    {
        game();
        // An empty JSON object where the queries expect rows makes both per-user queries report
        // their Error callback with the user id.
        answer("fql.query", "{}");
        JupiterActivity.FacebookRequestProfilePictureUrlForUserId("42");
        App.await("EngineFacebookGotProfilePicUrlError 42");
        JupiterActivity.FacebookRequestFirstNameForUserId("42");
        App.await("EngineFacebookGotFirstNameError 42");
        // Once the service is stopped, the non-app friends query reports its error, and the
        // achievements request reports an empty payload.
        mService.stop();
        JupiterActivity.FacebookRequestNonAppUserFriends();
        App.await("EngineFacebookGotNonAppUserFriendsError");
        JupiterActivity.FacebookRequestAchievements("42");
        assertEquals("EngineFacebookGotAchievements ", App.await("EngineFacebookGotAchievements"));
    }

    @Test
    public void achievementsAreListedUnlockedAndReset() throws Exception
    {
        game();
        answer("42_achievements", "{\"data\":[{\"achievement\":{\"url\":\"http://game/achievements/first_win\"}}]}");
        JupiterActivity.FacebookRequestAchievements("42");
        // The listing keeps only the last path segment of each achievement URL, first_win here.
        assertEquals("EngineFacebookGotAchievements {\"achievements\":[\"first_win\",-1]}", App.await("EngineFacebookGotAchievements"));
        // Unlock and reset first fetch an app token from oauth/access_token. They then POST to
        // 42/achievements with it, using method=POST to unlock and method=DELETE to reset.
        answer("oauth_access_token", "access_token=APP");
        answer("42_achievements", "{\"id\":\"9\"}");
        JupiterActivity.FacebookUnlockAchievement("http://game/achievements/first_win", "42");
        JupiterActivity.FacebookResetAchievement("http://game/achievements/first_win", "42");
        String requests = mService.requests().toString();
        assertTrue(requests, requests.contains("GET oauth/access_token {client_id="));
        assertTrue(requests, requests.contains("POST 42/achievements {access_token=APP, achievement=http://game/achievements/first_win, format=json, method=POST}"));
        assertTrue(requests, requests.contains("POST 42/achievements {access_token=APP, achievement=http://game/achievements/first_win, format=json, method=DELETE}"));
    }

    @Test
    public void profileOpensInTheFacebookAppWhenInstalledElseOnTheWeb() throws Exception
    {
        SpaceShooterFree game = game().get();
        JupiterActivity.FacebookOpenProfile("ace", "42");
        assertEquals("https://www.facebook.com/ace", shadowOf(game).getNextStartedActivity().getDataString());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(katana);
        JupiterActivity.FacebookOpenProfile("ace", "42");
        assertEquals("fb://profile/42", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
