// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobACL): the read/write rights of a row, kept with the row.
package cn.bmob.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class BmobACL {
    private final JSONObject rights = new JSONObject();

    public void setReadAccess(BmobUser user, boolean allowed) {
        set(user, "read", allowed);
    }

    public void setWriteAccess(BmobUser user, boolean allowed) {
        set(user, "write", allowed);
    }

    private void set(BmobUser user, String right, boolean allowed) {
        try {
            JSONObject entry = rights.optJSONObject(user.getObjectId());
            if (entry == null) {
                entry = new JSONObject();
                rights.put(user.getObjectId(), entry);
            }
            entry.put(right, allowed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Kept with the row but never checked by the local store, unlike the Bmob service, which
     * enforces row ACLs.
     */
    JSONObject toJson() {
        return rights;
    }
}
