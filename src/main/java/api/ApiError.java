package api;

/** Marker payload of an {@link ApiResult} whose request failed. */
public class ApiError {
}
