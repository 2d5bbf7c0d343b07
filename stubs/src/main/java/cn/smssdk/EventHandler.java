// Stand-in for MobTech SMSSDK (cn.smssdk.EventHandler): told the result of a code request or check,
// on the SMSSDK worker thread.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
