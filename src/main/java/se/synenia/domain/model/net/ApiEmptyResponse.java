package se.synenia.domain.model.net;

/**
 * Class for responses to API calls that do not return any data.
 */
public class ApiEmptyResponse {
    private final Throwable error;

    private ApiEmptyResponse(Throwable error) {
        this.error = error;
    }

    public static ApiEmptyResponse failure(Throwable error) {
        return new ApiEmptyResponse(error);
    }

    public static ApiEmptyResponse success() {
        return new ApiEmptyResponse(null);
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Success only means that error is null, so failure(null) also reports success.
     */
    public boolean indicatesSuccess() {
        return error == null;
    }
}
