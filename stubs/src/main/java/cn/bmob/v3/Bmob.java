// Stand-in for the Bmob cloud SDK (cn.bmob.v3.Bmob): initialize() opens this app's local cloud store
// (see LocalCloud: users and table rows kept in a JSON file in the app's files dir).
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    public static void initialize(Context context, String applicationId) {
        LocalCloud.open(context, applicationId);
    }
}
