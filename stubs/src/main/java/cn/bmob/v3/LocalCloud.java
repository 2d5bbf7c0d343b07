// Stand-in for the Bmob cloud service behind the SDK (cn.bmob.v3.*): keeps the users and the table rows of
// this app on this machine, in a JSON file "bmob-<appId>.json" in the app's files dir, and answers the
// SDK calls from it. Callbacks are posted to the main thread, as the SDK delivers them.
// Cloud functions held here: updateMultiSportDataV2, updateMultiSleepDataV2, updateMultiHrpDataV2,
// updateMultiBpDataV2 (merge a health-data upload into the month tables "DataYYYYMM", one row per user
// and day) and updateUserPassword (sets a user's password by user name). Any other function is
// forwarded by AsyncCustomEndpoints as an HTTP POST (see there).
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class LocalCloud {
    static final String TAG = "BmobLocalCloud";
    static final String USER_TABLE = "_User";

    private static File file;
    private static JSONObject root;
    private static final SecureRandom random = new SecureRandom();

    static synchronized void open(Context context, String appId) {
        file = new File(context.getFilesDir(), "bmob-" + appId + ".json");
        root = new JSONObject();
        if (file.exists()) {
            try {
                root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "store unreadable, starting empty: " + e);
            }
        }
    }

    static synchronized void check() throws BmobException {
        if (root == null) {
            throw new BmobException(9002, "Bmob is not initialized");
        }
    }

    static synchronized void save() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "store not written: " + e);
        }
    }

    /**
     * By the time this runs, the work and its file write have already run on the caller's thread,
     * and only the listener call is queued on the main looper, so even a call made on the main
     * thread returns before its listener runs; the Bmob SDK sends its requests off the caller's
     * thread.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized JSONArray table(String name) throws BmobException {
        check();
        JSONObject tables = root.optJSONObject("tables");
        try {
            if (tables == null) {
                tables = new JSONObject();
                root.put("tables", tables);
            }
            JSONArray table = tables.optJSONArray(name);
            if (table == null) {
                table = new JSONArray();
                tables.put(name, table);
            }
            return table;
        } catch (JSONException e) {
            throw new BmobException(e);
        }
    }

    /** Adds a row with a new objectId and creation time to the table. */
    static synchronized JSONObject insert(String tableName, JSONObject row) throws BmobException {
        try {
            String now = now();
            row.put("objectId", newId());
            row.put("createdAt", now);
            row.put("updatedAt", now);
            table(tableName).put(row);
            save();
            return row;
        } catch (JSONException e) {
            throw new BmobException(e);
        }
    }

    static synchronized JSONObject findFirst(String tableName, String key, Object value) throws BmobException {
        List<JSONObject> rows = query(tableName, new BmobQuery.Where[]{new BmobQuery.Where(key, "=", value)}, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static synchronized List<JSONObject> query(String tableName, BmobQuery.Where[] conditions, int skip, int limit)
            throws BmobException {
        JSONArray table = table(tableName);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < table.length() && result.size() < limit; i++) {
            JSONObject row = table.optJSONObject(i);
            boolean match = true;
            for (BmobQuery.Where where : conditions) {
                match &= where.matches(row.opt(where.key));
            }
            if (match && skip-- <= 0) {
                result.add(row);
            }
        }
        return result;
    }

    static synchronized JSONObject getCurrentUserRow() {
        return root == null ? null : root.optJSONObject("currentUser");
    }

    static synchronized void setCurrentUserRow(JSONObject user) {
        try {
            if (user == null) {
                root.remove("currentUser");
            } else {
                JSONObject copy = new JSONObject(user.toString());
                copy.remove("password");
                root.put("currentUser", copy);
            }
            save();
        } catch (JSONException e) {
            Log.e(TAG, "current user not kept: " + e);
        }
    }

    /** Runs a cloud function held here; returns null when there is none of that name. */
    static synchronized Object callLocalFunction(String name, JSONObject params) throws BmobException {
        try {
            switch (name) {
                case "updateMultiSportDataV2":
                    return mergeDayData(params, "Sport", "offset");
                case "updateMultiSleepDataV2":
                    return mergeDayData(params, "Sleep", "minute");
                case "updateMultiHrpDataV2":
                    return mergeDayData(params, "HeartRate", "time");
                case "updateMultiBpDataV2":
                    return mergeDayData(params, "bloodPressure", "minute");
                case "updateUserPassword": {
                    JSONObject user = findFirst(USER_TABLE, "username", params.getString("username"));
                    if (user == null) {
                        throw new BmobException(101, "user not found: " + params.getString("username"));
                    }
                    user.put("password", hash(params.getString("password")));
                    user.put("updatedAt", now());
                    save();
                    return "ok";
                }
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new BmobException(e);
        }
    }

    /**
     * params: {"list": [{"uid", "date": yyyyMMdd, "data": [items]}]}. Each day goes into the row of
     * that user and day in table "Data" + yyyyMM, under column; an item replaces the stored item with
     * the same itemKey value.
     */
    private static String mergeDayData(JSONObject params, String column, String itemKey)
            throws JSONException, BmobException {
        JSONArray days = params.getJSONArray("list");
        int items = 0;
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            int date = day.getInt("date");
            String tableName = "Data" + (date / 100);
            List<JSONObject> rows = query(tableName, new BmobQuery.Where[]{
                    new BmobQuery.Where("uid", "=", day.get("uid")), new BmobQuery.Where("date", "=", date)}, 0, 1);
            JSONObject row;
            if (rows.isEmpty()) {
                row = new JSONObject().put("uid", day.get("uid")).put("date", date);
                insert(tableName, row);
            } else {
                row = rows.get(0);
            }
            JSONArray stored = row.optJSONArray(column);
            if (stored == null) {
                stored = new JSONArray();
            }
            JSONArray data = day.getJSONArray("data");
            for (int j = 0; j < data.length(); j++) {
                JSONObject item = data.getJSONObject(j);
                JSONArray merged = new JSONArray();
                for (int k = 0; k < stored.length(); k++) {
                    JSONObject old = stored.getJSONObject(k);
                    if (!old.opt(itemKey).toString().equals(item.opt(itemKey).toString())) {
                        merged.put(old);
                    }
                }
                merged.put(item);
                stored = merged;
                items++;
            }
            row.put(column, stored);
            row.put("updatedAt", now());
        }
        save();
        return "{\"count\":" + items + "}";
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- objects <-> rows: every non-static, non-transient field of the class and its superclasses ----

    static JSONObject toRow(Object object) throws BmobException {
        JSONObject row = new JSONObject();
        try {
            for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (skipped(field)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof BmobACL) {
                        value = ((BmobACL) value).toJson();
                    }
                    if (value != null && !row.has(field.getName())) {
                        row.put(field.getName(), value);
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new BmobException(e);
        }
        return row;
    }

    static <T> T fromRow(JSONObject row, Class<T> type) throws BmobException {
        try {
            T object = type.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (skipped(field) || !row.has(field.getName()) || field.getType() == BmobACL.class
                            || field.getName().equals("password")) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(object, convert(row.get(field.getName()), field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new BmobException(e);
        }
    }

    private static boolean skipped(Field field) {
        return Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers());
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
            if (type == Float.class || type == float.class) return number.floatValue();
        }
        return value;
    }
}
