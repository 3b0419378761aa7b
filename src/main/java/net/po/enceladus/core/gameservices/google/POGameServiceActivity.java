package net.po.enceladus.core.gameservices.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.c;
import android.util.Log;

import com.google.android.gms.a.a.e;
import com.google.android.gms.a.a.f;
import com.google.android.gms.a.a.g;
import com.google.android.gms.a.b_2;
import com.google.android.gms.a.c_2;
import com.google.android.gms.c.e.a.l;
import com.google.android.gms.c.e.a.m;
import com.google.android.gms.c.e.a_2;
import com.google.android.gms.c.f_2;
import com.google.android.gms.c.j;
import com.google.android.gms.c.o;
import com.google.android.gms.e.d;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.GameEngine;

/**
 * apiClient is static and shared, but clientBuilt belongs to each instance, so every new instance
 * builds a client and replaces the shared one. The static helpers use whichever client was built
 * last.
 */
public abstract class POGameServiceActivity extends POActivity
        implements g, b_2, l, m {
    /**
     * Set only while the client is being built, then set back to null.
     */
    static private f	clientBuilder	= null;

    static private e			apiClient;
	
	/**
	 * Automatic resolution stops once attemptCount reaches this value. User-initiated sign-in
	 * ignores the limit.
	 */
	private int maxAttempts = 3;
    public boolean useGamesClient = false;
	public boolean usePlusClient = false;
    private boolean debugLogging = true;
    private String logTag = "POGameServiceActivity";

    /**
     * Reset to 0 by connectClient and increased only when a resolution is cancelled.
     */
    private int attemptCount;

    private com.google.android.gms.a.a_2 connectionResult = null;
    private boolean signInRequested = false;

    private boolean clientBuilt;
    private String[] requestedScopes = null;

    /**
     * onActivityResult handles only results with this request code.
     */
    private static final int RC_SIGN_IN = 9001;

    // do we actually intend to be connected? In other words: has the user started a sign-in, and not yet signed out?
    private boolean connectOnStart = false;

    private j gamesOptions = j.a().a();
    private com.google.android.gms.e.f plusOptions = new com.google.android.gms.e.g().a();

    // Are we in the middle of connecting?
    private boolean connecting = false;

    // Are we resolving an error found by connecting the API client? This is necessary to remember so we know we shouldn't
    // call resolveConnectionResult() again on API client subsequent failed connection attempts.
    private boolean resolvingResult = false;

    // Did the user cancel the sign-in process? Once this is set, we won't keep trying sign-in failures
    private boolean userCancelled = false;

    // If the user wants to see error dialogs or just hide and forget.
    private boolean showErrorDialogs = true;

    // The invitation we got, if there is any.
    private a_2 invitation = null;

    // reported sign-in failure reason
    private SignInFailureReason signInError = null;

    // The pending requests that we got from the connection hint (if any).
    private ArrayList pendingRequestIds = null;

    // My user
    private o player;

    // the joined rooms
    private final HashSet joinedRooms = new HashSet();

    private void log(String str) {
        if (debugLogging) {
            Log.d(logTag, str);
        }
    }

    @Override
    public void onStart() {
        // Built once per instance, so useGamesClient and usePlusClient must be set before the
        // first onStart. Later changes have no effect.
        if (!clientBuilt) {
            f builder = new f(this, this, this);
            if (useGamesClient) {
                builder.a(f_2.c, this.gamesOptions);
                builder.a(f_2.b);
            }
            if (usePlusClient) {
                builder.a(d.b, this.plusOptions);
                builder.a(d.c);
            }
            clientBuilder = builder;
            apiClient = builder.a();
            clientBuilder = null;
            clientBuilt = true;
        }
        log("onStart");
        // connectOnStart is set only by a successful connection. signOut, cancellation and
        // showSignInFailure clear it, so after those, starting the activity does not reconnect.
        if (connectOnStart) {
            if (!apiClient.c()) {
                log("Connecting client.");
                this.connecting = true;
                apiClient.a();
            }
        } else {
            log("Not attempting to connect becase mConnectOnStart=false");
        }
        super.onStart();
    }

    public static boolean isConnected() {
        return ((apiClient != null) && apiClient.c());
    }

    @Override
    public void onStop() {
        log("onStop");
        // apiClient must already exist, which requires onStart to have run first.
        if (apiClient.c()) {
            log("Disconnecting client due to onStop");
            apiClient.b();
        } else {
            log("Client already disconnected when we got onStop.");
        }
        connecting = false;
        // Clearing this means a resolution that was still pending at stop does not block a new one
        // after the next failure.
        resolvingResult = false;
        super.onStop();
    }

    /**
     * Starts a user-initiated sign-in flow, if Google Play services are available.
     */
    public final void beginUserInitiatedSignIn() {
    	// The status is set before the availability check, so it is set even when sign-in fails at
    	// once.
    	GameEngine.setStatus(1);
        int val = c_2.a(this);
        log("isGooglePlayServicesAvailable returned " + val);
        // Any nonzero result is treated as unavailable, and no connection is attempted.
        if (val != 0) {
        	log("Google Play services not available. Show error dialog.");
        	GameEngine.onSignInFailed("Google Play services not available in this device.");
        } else {
            // While this is true, every connection failure tries a resolution, whatever the
            // attempt count or earlier cancellation.
            signInRequested = true;
	        log("beginUserInitiatedSignIn: starting new sign-in flow.");
	        connectClient();
        }
    }

    /**
     * Signs out of the enabled clients and disconnects the API client.
     */
    public final void signOut() {
    	GameEngine.onSignOutStart();
        // Returning here skips onSignOut, so onSignOutStart is not followed by onSignOut when
        // already disconnected.
        if (!apiClient.c()) {
            // nothing to do
            log("signOut: was already disconnected, ignoring.");
            return;
        }

        // The account clearing and games sign-out run while still connected, before apiClient.b().
        if (usePlusClient) {
            log("Clearing default account on PlusClient.");
            d.e.a(apiClient);
        }

        if (useGamesClient) {
            log("Signing out from GamesClient.");
            f_2.b(apiClient);
        }

        log("Disconnecting client.");
        connectOnStart = false;
        connecting = false;
        apiClient.b();
        GameEngine.onSignOut();
    }


    /**
     * Starts connecting to the games service.
     */
    private void connectClient() {
        // When already connected this returns without touching connecting or firing any callback.
        if (apiClient.c()) {
            log("Already connected.");
            return;
        }

        log("Starting connection.");
        connecting = true;
        // Each new attempt drops any cached invitation and restarts the attempt count at 0.
        invitation = null;
        attemptCount = 0;
        apiClient.a();
    }

    /**
     * Called when we successfully obtain a connection to the client.
     */
    @Override
    public final void a(Bundle connectionHint) {
        log("onConnected: connected!");

        // With no hint, invitation and pendingRequestIds keep whatever they held before.
        if (connectionHint != null) {
            log("onConnected: connection hint provided. Checking for invite.");
            a_2 inv = connectionHint.getParcelable("invitation");
            // An invitation is kept only when inv.e() is non-null.
            if (inv != null && inv.e() != null) {
                // retrieve and cache the invitation ID
                log("onConnected: connection hint has a room invite!");
                invitation = inv;
                log("Invitation ID: " + invitation.e());
            }

			// Do we have any requests pending? LoadRequests
			pendingRequestIds = f_2.h.a(connectionHint);
			if (!pendingRequestIds.isEmpty()) {
			    log("onConnected: connection hint has " + pendingRequestIds.size() + " request(s)");
			}

            log("onConnected: connection hint provided. Checking for TBMP game.");
            connectionHint.getParcelable("turn_based_match");
        }

        log("succeedSignIn");
        // reset failure reason since we succeeded
        signInError = null;

        // Success enables reconnecting in onStart and ends the user-initiated state.
        connectOnStart = true;
        signInRequested = false;

        connecting = false;
        GameEngine.onSignIn();
    }

    /**
     * Handles a connection failure.
     *
      * @param result The result of the connection attempt.
     */
    @Override
    public final void a(com.google.android.gms.a.a_2 result) {
        log("onConnectionFailed: result " + result.b());
        connectionResult = result;

        log("Connection failure:");
        log("   - code: " + GameServiceUtils.errorCodeToString(connectionResult.b()));
        log("   - resolvable: " + connectionResult.a());
        log("   - details: " + connectionResult.toString());

		/*
         * Resolve for a user-initiated sign-in, or while below the attempt limit
		 * if the user has not cancelled before.
		 */
        boolean willResolve = false;
        // Resolution order: user-initiated always resolves; otherwise an earlier cancellation
        // refuses it; otherwise attemptCount must be below maxAttempts. With the default of 3, a
        // count of 2 resolves and a count of 3 fails.
        int numAttempts = attemptCount;
        if (signInRequested) {
            log("onConnectionFailed: WILL resolve because user initiated sign-in.");
            willResolve = true;
        } else if (userCancelled) {
            log("onConnectionFailed WILL NOT resolve (user already cancelled once).");
            willResolve = false;
        } else if (numAttempts < maxAttempts) {
            log("onConnectionFailed: WILL resolve because we have below the max# of attempts, "
                    + numAttempts + " < " + maxAttempts);
            willResolve = true;
        } else {
            log("onConnectionFailed: Will NOT resolve; not user-initiated and max attempts reached: "
                    + numAttempts + " >= " + maxAttempts);
            willResolve = false;
        }

        // When not resolving, only the failure callback fires. No dialog is shown and
        // connectOnStart is left unchanged.
        if (!willResolve) {
            log("onConnectionFailed: since we won't resolve, failing now.");
            connectionResult = result;
            connecting = false;
            GameEngine.onSignInFailed("Could not connect to service");
        }
        else {
            log("onConnectionFailed: resolving problem...");
            // Failures that arrive while a resolution is pending are dropped, so only one
            // resolution activity runs. onActivityResult and onStop clear the flag.
            if (resolvingResult) {
                log("We're already expecting the result of a previous resolution.");
                return;
            }
            log("resolveConnectionResult: trying to resolve result: " + connectionResult);
            if (connectionResult.a()) {
                // Can resolve; let's try to resolve it.
                log("Result has resolution. Starting it.");
                try {
                    // Mark that other requests that are issued following this one are actually a direct
                    // consequence of the resolution.
                    resolvingResult = true;
                    // Try to resolution the connection failure.
                    connectionResult.a(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent. Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    log("SendIntentException, so connecting again.");
                    // connectClient resets attemptCount to 0 before connecting again.
                    connectClient();
                }
            } else {
                // not resolvable... so show an error message
                log("resolveConnectionResult: result has no resolution. Giving up.");
                // A failure with no resolution shows a dialog and turns off reconnecting on start.
                showSignInFailure(new SignInFailureReason(connectionResult.b()));
                return;
            }
        }
    }

    /** Called when we are disconnected from the Google API service. */
    @Override
    public final void a(final int cause) {
        log("onDisconnected.");
        // disconnectClient only acts when apiClient.c() is true, so this does nothing if the
        // client is already down.
        disconnectClient();

        // clear any sign-in error we had stored
        signInError = null;

        log("Making extraordinary call to onSignInFailed callback");
        connecting = false;
        // The failure callback fires only when the inherited gameEngine field is non-null.
        if (engine != null) {
        	GameEngine.onSignInFailed("Client disconnected");
        }
    }

    /**
     * Shows an "alert" dialog with an error message.
     *
     */
    private void showSignInFailure(SignInFailureReason error) {
        // Show error to the user, don't use another connection attempt
        connectOnStart = false;
     // disconnect client if disconnect via the API has not been called
        disconnectClient();
        signInError = error;
        Dialog errorDialog = null;

        // This activity result code also logs debug information before any dialog is built.
        if (error.activityResultCode == 10004) {
           GameServiceUtils.printDebugInfo(getApplicationContext());
        }

        // signInError was just assigned from error, so this check passes whenever error is
        // non-null.
        if (signInError != null) {
            int serviceErrorCode = this.signInError.errorCode;
            int activityResultCode = this.signInError.activityResultCode;

            if (this.showErrorDialogs) {
                // The three listed codes get a plain dialog with the app name. Every other code,
                // including -100, uses the c_2.a dialog, or a fallback dialog when that returns
                // null.
                switch (activityResultCode) {
                    case 10002:
                        errorDialog = createErrorDialog(this, getAppName());
                        break;
                    case 10003:
                        errorDialog = createErrorDialog(this, getAppName());
                        break;
                    case 10004:
                        errorDialog = createErrorDialog(this, getAppName());
                        break;
                    default:
                        // No meaningful Activity response code, so generate default Google
                        // Play services dialog
                        final int errorDialogRequestCode = 9002;
                        errorDialog = c_2.a(
                                serviceErrorCode, this, errorDialogRequestCode, null);
                        if (errorDialog == null) {
                            // get fallback dialog
                            Log.e("GameHelper", "No standard error dialog available. Making fallback dialog.");
                            errorDialog = createErrorDialog(this,
                                    getAppName() + " " + GameServiceUtils.errorCodeToString(serviceErrorCode));
                        }
                }
                // Every branch above leaves errorDialog non-null.
                errorDialog.show();
            } else {
                // Show no error dialog
                errorDialog = null;
                log("Not showing error dialog because mShowErrorDialogs==false. "
                        + "Error was: " + signInError);
            }
        }

        connecting = false;
        // The callback fires whether or not a dialog was shown; error must not be null.
        GameEngine.onSignInFailed(error.toString());
    }

    private static Dialog createErrorDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Disconnects the API client if it is connected.
     */
    private void disconnectClient() {
        // Does nothing unless apiClient.c() is true, so it can be called more than once.
        if (apiClient.c()) {
            log("Disconnecting client.");
            apiClient.b();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("onActivityResult: req="
                + (requestCode == RC_SIGN_IN ? "RC_RESOLVE" :  String.valueOf(requestCode))
                + ", resp=" + GameServiceUtils.activityResponseToString(responseCode));

        // The early returns skip super.onActivityResult. It is reached only for RC_SIGN_IN results
        // that arrive while connecting.
        if (requestCode != RC_SIGN_IN) {
            log("onActivityResult: request code not meant for us. Ignoring.");
            return;
        }

        // We're coming back from an activity that was launched to resolve a connection
        // problem. For example, the sign-in UI.
        resolvingResult = false;
        if (!connecting) {
            log("onActivityResult: ignoring because we are not connecting.");
            return;
        }

        // Try connecting again
        if (responseCode == RESULT_OK) {
            log("onAR: Resolution was RESULT_OK, so connecting current client again.");
            connectClient();
        } else if (responseCode == 10001) {
            log("onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
            connectClient();
        } else if (responseCode == RESULT_CANCELED) {
            // User cancelled.
            log("onAR: Got a cancellation result, so disconnecting.");
            // After a cancellation, automatic resolution stops until the user starts sign-in
            // again, because signInRequested overrides userCancelled.
            userCancelled = true;
            connectOnStart = false;
            signInRequested = false;
            signInError = null;
            connecting = false;
            apiClient.b();
            // The increment inside the string updates attemptCount; the log shows the old value,
            // then the new one.
            log("onAR: # of cancellations " + attemptCount + " --> "
                    + (++attemptCount) + ", max " + maxAttempts);

            GameEngine.onSignInFailed("Could not connect after ");
        }

        else {
            // Any other result: give up.
            log("onAR: responseCode=" + GameServiceUtils.activityResponseToString(responseCode) + ", so giving up.");
            // Uses the stored result of the last connection failure, which is what started this
            // resolution.
            showSignInFailure(new SignInFailureReason(connectionResult.b(), responseCode));
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Returns the player we are authenticated with.
     * @return The player.
     */
    public final o getPlayer() {
        // When not connected, returns the last player fetched, or null if none was ever fetched.
        if(apiClient!=null && apiClient.c()) {
            player = f_2.g.a(apiClient);
        }
        return player;
    }

    /**
     * Opens the achievements UI if the client is connected.
     */
    public final void showAchievements(int requestCode) {
        if(apiClient!=null && apiClient.c()) {
            Intent intent = apiClient!=null && apiClient.c() ? f_2.e.a(apiClient) : null;
            // Results come back with the caller's request code; onActivityResult ignores any
            // code other than RC_SIGN_IN.
            startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Opens the UI for the leaderboard with the given id if the client is connected.
     * @param leaderBoardId the leaderboard to show
     */
    public final void showLeaderboard(String leaderBoardId, int requestCode) {
        if(apiClient!=null && apiClient.c()) {
            Intent intent = apiClient!=null && apiClient.c() ? f_2.e.a(apiClient, leaderBoardId) : null;
            startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Submits a score to a specific leaderboard.
     */
    public static void submitScore(String leaderBoardId, long score) {
        if(apiClient!=null && apiClient.c()) {
            f_2.e.a(apiClient, leaderBoardId, score);
        }

    }

    public static c loadTopScores(String leaderBoardId, int MY_REQUEST_CODE) {
        // Returns null when not connected.
        return apiClient!=null && apiClient.c() ? f_2.e.a(apiClient, leaderBoardId, 2, 0, 5) : null;
    }

    public static void unlockAchievement(String achievementId) {
        if(apiClient!=null && apiClient.c()) {
            f_2.d.a(apiClient, achievementId);
        }
    }

    @Override
    public final void a(com.google.android.gms.c.e.a.e room) {
        // Null rooms are not recorded. The set relies on the room type's equality to avoid
        // duplicates and to remove rooms later.
        if (room != null) joinedRooms.add(room);
        System.out.println("onConnectedToRoom");
    }

    @Override
    public final void b(com.google.android.gms.c.e.a.e room) {
        joinedRooms.remove(room);

        System.out.println("onDisconnectedFromRoom");
    }

    @Override
    public final void d() {
        System.out.println("onPeerDeclined");
    }

    @Override
    public final void c() {
        System.out.println("onPeerInvitedToRoom");
    }

    @Override
    public final void a(com.google.android.gms.c.e.a.e room, List strings) {

            for (String string : (List<String>) strings) {
                System.out.println(string);

            }

            // The cast requires room.k() to return an ArrayList; any other list type throws
            // ClassCastException.
            for (com.google.android.gms.c.e.g player : (ArrayList<com.google.android.gms.c.e.g>) room.k()) {
                System.out.println(player.f());
                int type = player.b();
                if (player.l() != null) {
                    System.out.println(player.l().c());
                }
                if (type == 2) {
                    // The extra lookup runs only for players whose type is 2.
                    com.google.android.gms.c.e.a.d snapShot = f_2.f.a(apiClient, room.b(), player.k());

                    System.out.println(snapShot.getClass());
                }
            }
        System.out.println("onPeerJoined");
    }

    public final void leaveRooms () {
        // When not connected, rooms stay in joinedRooms and nothing is left.
        if (apiClient == null || !apiClient.c()) return;

        Iterator i = joinedRooms.iterator();
        while (i.hasNext()) {
            com.google.android.gms.c.e.a.e r = (com.google.android.gms.c.e.a.e) i.next();
            f_2.f.a(apiClient, this, r.b());
            // Removing through the iterator empties the set during the loop without a
            // ConcurrentModificationException.
            i.remove();
        }
    }

    @Override
    public final void b(com.google.android.gms.c.e.a.e room, List strings) {

            for (String string : (List<String>) strings) {
                System.out.println(string);
            }

            for (com.google.android.gms.c.e.g player : (ArrayList<com.google.android.gms.c.e.g>) room.k()) {
                System.out.println(player.f());
            }

        System.out.println("onPeerLeft");
    }

    @Override
    public final void e() {
        System.out.println("onPeersConnected");
    }

    @Override
    public final void f() {
        System.out.println("onPeersDisconnected");
    }

    @Override
    public final void b() {
        System.out.println("onRoomAutoMatching");
    }

    @Override
    public final void a() {
        System.out.println("onRoomConnecting");
    }

    @Override
    public final void h() {
        System.out.println("onJoinedRoom");
    }

    @Override
    public final void i() {
        System.out.println("onLeftRoom");
    }

    @Override
    public final void c(com.google.android.gms.c.e.a.e room) {
        for (com.google.android.gms.c.e.g player : (ArrayList<com.google.android.gms.c.e.g>) room.k()) {
            System.out.println(player.f());
            int type = player.b();
            if (player.l() != null) {
                System.out.println(player.l().c());
            }
            if (type == 2) {
                com.google.android.gms.c.e.a.d snapShot = f_2.f.a(apiClient, room.b(), player.k());
                System.out.println(snapShot.getClass());
            }

        }
        System.out.println("onRoomConnected");
    }

    @Override
    public final void g() {
        System.out.println("onRoomCreated");
    }

    /**
     * Returns the name of the app, shown in error dialogs.
     */
    protected abstract String getAppName();
}
