// Stands in for MobTech SMSSDK's EventHandler: receives the result of each SMS action.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
