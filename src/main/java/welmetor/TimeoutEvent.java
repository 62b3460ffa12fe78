/*
 * Pairs a PIT key, the Interest name URI, with an absolute millisecond deadline; the copy
 * constructor duplicates both fields.
 */
package welmetor;

public class TimeoutEvent {
    public String key;
    public long timeoutTime;

    public TimeoutEvent() {
    }

    public TimeoutEvent(String key, long timeoutTime) {
        this.key = key;
        this.timeoutTime = timeoutTime;
    }

    public TimeoutEvent(TimeoutEvent timeoutEvent) {
        this.key = timeoutEvent.key;
        this.timeoutTime = timeoutEvent.timeoutTime;
    }
}
