// Stand-in for Twitter kit's TwitterCore: the active session and the account service answering from it.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();
    private final ApiClient apiClient = new ApiClient();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public static class SessionManager {
        /**
         * Kept only in memory; Twitter kit persists its active session across app restarts.
         */
        private TwitterSession active;

        public TwitterSession getActiveSession() {
            return active;
        }

        public void setActiveSession(TwitterSession session) {
            active = session;
        }

        public void clearActiveSession() {
            active = null;
        }
    }

    public class ApiClient {
        public AccountService getAccountService() {
            return new AccountService();
        }
    }

    public class AccountService {
        /**
         * The flags are ignored and no request is sent; the answer comes from the active session.
         */
        public UserCall verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return new UserCall();
        }
    }

    /** Answers on the main thread with the active session's user. */
    public class UserCall {
        public void enqueue(Callback<User> callback) {
            TwitterSession session = sessionManager.getActiveSession();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (session != null) {
                    callback.success(new Result<>(session.user));
                } else {
                    callback.failure(new TwitterException("No active session"));
                }
            });
        }
    }
}
