// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobObject): base of a row of a cloud table; the table is
// named after the class. Fields of subclasses are the row's columns (see LocalCloud).
package cn.bmob.v3;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    private BmobACL ACL;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setACL(BmobACL acl) {
        this.ACL = acl;
    }
}
