/*
 * Parameters for a titles request, built only through the nested Builder. A preferred title id
 * that was never set is kept as -1; hasPreferredTitleId and getNullablePreferredTitleId translate
 * that sentinel.
 */
package se.synenia.domain.model.net.jsonrpc;

public class TitlesRequestParams {

    private int preferredTitleId = -1;

    //Constructor is private to force use of builder
    private TitlesRequestParams() {
    }

    public Integer getNullablePreferredTitleId() {
        // Example: a builder left untouched yields -1, so this returns null, while
        // setPreferredTitleId(7) yields 7. An explicit -1 cannot be told apart from an unset id.
        return preferredTitleId == -1 ? null : preferredTitleId;
    }

    public int getPreferredTitleId() {
        return preferredTitleId;
    }

    public static class Builder {
        private int preferredTitleId = -1;

        /**
         * Makes a new params object on each call, so one builder can produce several independent
         * instances.
         */
        public TitlesRequestParams build() {
            TitlesRequestParams params = new TitlesRequestParams();
            TitlesRequestParams.setPreferredTitleId(params, preferredTitleId);
            return params;
        }

        public Builder setPreferredTitleId(int preferredTitleId) {
            this.preferredTitleId = preferredTitleId;
            return this;
        }
    }

    private static void setPreferredTitleId(TitlesRequestParams params, int preferredTitleId) {
        params.preferredTitleId = preferredTitleId;
    }

    public boolean hasPreferredTitleId() {
        return preferredTitleId != -1;
    }
}
