// Stand-in for the Mob SMS SDK's event handler: what SMSSDK reports each result to.
package cn.smssdk;

public abstract class EventHandler {
    /** result is SMSSDK.RESULT_COMPLETE, or an error with a Throwable as data. */
    public abstract void afterEvent(int event, int result, Object data);
}
