package api;

/**
 * What a task or presenter hands its listener: the payload (a list, an id, a DTO, or an
 * {@link ApiError} when the call failed) and the key that tells the listener which request it
 * answers (an Integer request code or a String tag).
 */
public class ApiResult {

    private final Object data;
    private final Object key;

    public ApiResult(Object data, Object key) {
        this.data = data;
        this.key = key;
    }

    public Object getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public <K> K getKey() {
        return (K) key;
    }
}
