// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobQuery): a query on one table of the local cloud store
// (LocalCloud), by field conditions, with skip and limit (default 10, as the service's).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BmobQuery<T> {
    private String tableName;
    private final List<Where> conditions = new ArrayList<>();
    private int limit = 10;
    private int skip = 0;

    public BmobQuery() {
    }

    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(new Where(key, "=", value));
        return this;
    }

    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        conditions.add(new Where(key, ">", value));
        return this;
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        conditions.add(new Where(key, "<=", value));
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Rows of the table named in the constructor, as JSON objects. */
    public void findObjectsByTable(final QueryListener<JSONArray> listener) {
        JSONArray result = null;
        BmobException error = null;
        try {
            result = new JSONArray();
            for (JSONObject row : LocalCloud.query(tableName, conditions.toArray(new Where[0]), skip, limit)) {
                JSONObject copy = new JSONObject(row.toString());
                copy.remove("password");
                result.put(copy);
            }
        } catch (Exception e) {
            error = e instanceof BmobException ? (BmobException) e : new BmobException(e);
            result = null;
        }
        final JSONArray rows = result;
        final BmobException e = error;
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(rows, e);
            }
        });
    }

    /** Rows as objects of the listener's type; the table is that type's (users for BmobUser and subclasses). */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        List<T> result = new ArrayList<>();
        BmobException error = null;
        try {
            Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Class<T> rowClass = (Class<T>) type;
            String table = BmobUser.class.isAssignableFrom(rowClass) ? LocalCloud.USER_TABLE
                    : tableName != null ? tableName : rowClass.getSimpleName();
            for (JSONObject row : LocalCloud.query(table, conditions.toArray(new Where[0]), skip, limit)) {
                result.add(LocalCloud.fromRow(row, rowClass));
            }
        } catch (BmobException e) {
            error = e;
            result = null;
        }
        final List<T> rows = result;
        final BmobException e = error;
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(rows, e);
            }
        });
    }

    static class Where {
        final String key;
        final String operator;
        final Object value;

        Where(String key, String operator, Object value) {
            this.key = key;
            this.operator = operator;
            this.value = value;
        }

        boolean matches(Object stored) {
            if (stored == null || stored == JSONObject.NULL) {
                return false;
            }
            if (stored instanceof Number && value instanceof Number) {
                int order = Double.compare(((Number) stored).doubleValue(), ((Number) value).doubleValue());
                return operator.equals("=") ? order == 0 : operator.equals(">") ? order > 0 : order <= 0;
            }
            if (operator.equals("=")) {
                // A number and a string that print alike count as equal here, so a stored 20240105
                // matches a condition value "20240105"; the Bmob service compares typed values,
                // where such a query finds nothing.
                return stored.toString().equals(String.valueOf(value));
            }
            int order = stored.toString().compareTo(String.valueOf(value));
            return operator.equals(">") ? order > 0 : order <= 0;
        }
    }
}
