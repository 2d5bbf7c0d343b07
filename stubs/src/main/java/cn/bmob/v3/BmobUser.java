// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobUser): the user accounts of the local cloud store
// (LocalCloud, table "_User"). Sign-up refuses a taken user name or e-mail, log-in checks the password
// (kept as a SHA-256 hash), the logged-in user is kept in the store until logOut(). Each log-in gives the
// account a new session token, and update() of a user object whose token is no longer the account's (the
// account has logged in again since, e.g. on another phone) fails with error 206.
// resetPasswordByEmail sets a new random password and writes the mail that tells it to the log
// (tag "BmobMail"), where a run reads it.
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;
    private String sessionToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    /** Creates the account and logs it in; the listener gets the user as an object of this class. */
    public <T> void signUp(final SaveListener<T> listener) {
        T user = null;
        BmobException error = null;
        try {
            synchronized (LocalCloud.class) {
                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    throw new BmobException(304, "username or password is null.");
                }
                if (LocalCloud.findFirst(LocalCloud.USER_TABLE, "username", username) != null) {
                    throw new BmobException(202, "username '" + username + "' already taken.");
                }
                if (email != null && LocalCloud.findFirst(LocalCloud.USER_TABLE, "email", email) != null) {
                    throw new BmobException(203, "email '" + email + "' already taken.");
                }
                JSONObject row = LocalCloud.toRow(this);
                row.put("password", LocalCloud.hash(password));
                row.put("sessionToken", LocalCloud.newId() + LocalCloud.newId());
                LocalCloud.insert(LocalCloud.USER_TABLE, row);
                user = logIn(row);
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(e);
        }
        deliver(listener, user, error);
    }

    /** Logs in with the user name and password set on this object. */
    public <T> void login(final SaveListener<T> listener) {
        T user = null;
        BmobException error = null;
        try {
            synchronized (LocalCloud.class) {
                JSONObject row = LocalCloud.findFirst(LocalCloud.USER_TABLE, "username", username);
                if (row == null || password == null || !LocalCloud.hash(password).equals(row.optString("password"))) {
                    throw new BmobException(101, "username or password incorrect.");
                }
                row.put("sessionToken", LocalCloud.newId() + LocalCloud.newId());
                LocalCloud.save();
                user = logIn(row);
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(e);
        }
        deliver(listener, user, error);
    }

    /** Writes the fields set on this user object to its account. */
    public void update(final UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (LocalCloud.class) {
                JSONObject row = LocalCloud.findFirst(LocalCloud.USER_TABLE, "objectId", getObjectId());
                if (row == null) {
                    throw new BmobException(101, "object not found for " + getObjectId() + ".");
                }
                if (sessionToken == null || !sessionToken.equals(row.optString("sessionToken"))) {
                    throw new BmobException(206, "User cannot be altered without sessionToken Error.");
                }
                JSONObject fields = LocalCloud.toRow(this);
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("password")) {
                        row.put(key, fields.get(key));
                    }
                }
                row.put("updatedAt", LocalCloud.now());
                LocalCloud.save();
                JSONObject current = LocalCloud.getCurrentUserRow();
                if (current != null && current.optString("objectId").equals(getObjectId())) {
                    LocalCloud.setCurrentUserRow(row);
                }
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(e);
        }
        final BmobException e = error;
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    /** The logged-in user as an object of the given class, or null when no one is logged in. */
    public static <T> T getCurrentUser(Class<T> userClass) {
        JSONObject row = LocalCloud.getCurrentUserRow();
        if (row == null) {
            return null;
        }
        try {
            return LocalCloud.fromRow(row, userClass);
        } catch (BmobException e) {
            Log.e(LocalCloud.TAG, "current user unreadable: " + e);
            return null;
        }
    }

    public static void logOut() {
        if (LocalCloud.getCurrentUserRow() != null) {
            LocalCloud.setCurrentUserRow(null);
        }
    }

    public static void resetPasswordByEmail(String email, final UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (LocalCloud.class) {
                JSONObject row = LocalCloud.findFirst(LocalCloud.USER_TABLE, "email", email);
                if (row == null) {
                    throw new BmobException(205, "no user found with email '" + email + "'.");
                }
                // The old password stops working at once and the new one is 8 characters of
                // lowercase letters and digits; the Bmob service instead mails a reset link and
                // keeps the old password until the user sets a new one there.
                String newPassword = LocalCloud.newId().substring(0, 8);
                row.put("password", LocalCloud.hash(newPassword));
                LocalCloud.save();
                Log.i("BmobMail", "To: " + email + " - Your password has been reset. New password: " + newPassword);
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(e);
        }
        final BmobException e = error;
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    /** Logs in the account bound to the third-party identity, creating it on the first log-in. */
    public static void loginWithAuthData(BmobThirdUserAuth authInfo, final LogInListener<JSONObject> listener) {
        JSONObject result = null;
        BmobException error = null;
        try {
            synchronized (LocalCloud.class) {
                JSONArray users = LocalCloud.table(LocalCloud.USER_TABLE);
                JSONObject row = null;
                for (int i = 0; i < users.length() && row == null; i++) {
                    JSONObject auth = users.getJSONObject(i).optJSONObject("authData");
                    if (auth != null && auth.has(authInfo.snsType)
                            && authInfo.userId.equals(auth.getJSONObject(authInfo.snsType).optString("uid"))) {
                        row = users.getJSONObject(i);
                    }
                }
                if (row == null) {
                    row = new JSONObject().put("username", LocalCloud.newId()).put("authData", new JSONObject());
                    LocalCloud.insert(LocalCloud.USER_TABLE, row);
                }
                row.getJSONObject("authData").put(authInfo.snsType, new JSONObject().put("uid", authInfo.userId)
                        .put("access_token", authInfo.accessToken).put("expires_in", authInfo.expiresIn));
                row.put("sessionToken", LocalCloud.newId() + LocalCloud.newId());
                LocalCloud.save();
                LocalCloud.setCurrentUserRow(row);
                result = LocalCloud.getCurrentUserRow();
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(e);
        }
        final JSONObject user = result;
        final BmobException e = error;
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T logIn(JSONObject row) throws BmobException {
        LocalCloud.setCurrentUserRow(row);
        return (T) LocalCloud.fromRow(row, getClass());
    }

    private static <T> void deliver(final SaveListener<T> listener, final T user, final BmobException e) {
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    /** A log-in granted by a third-party platform: platform name, its token, expiry and user id. */
    public static class BmobThirdUserAuth {
        final String snsType;
        final String accessToken;
        final String expiresIn;
        final String userId;

        public BmobThirdUserAuth(String snsType, String accessToken, String expiresIn, String userId) {
            this.snsType = snsType;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.userId = userId;
        }
    }
}
