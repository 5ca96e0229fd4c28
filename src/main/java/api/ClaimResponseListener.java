package api;

/** Receives the outcome of a task or presenter. */
public interface ClaimResponseListener {

    void onResult(ApiResult apiResult);
}
