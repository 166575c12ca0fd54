package event;

/**
 * Posted on EventBus: a code that says what it is for, and the URL it carries.
 */
public class MessageEvent {

    private final int code;
    private final String url;

    public MessageEvent(int code, String url) {
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
