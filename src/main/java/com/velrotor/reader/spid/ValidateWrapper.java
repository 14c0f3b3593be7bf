/*
 * Tries validation providers in a fixed order and returns the first response that reports success.
 * SPiDValidate goes first, and StandardValidationProvider is the fallback.
 */
package com.velrotor.reader.spid;

import com.velrotor.reader.activityhelper.StandardValidationProvider;
import com.velrotor.reader.activityhelper.ValidationProvider;
import com.velrotor.reader.activityhelper.ValidationResponse;

import java.util.LinkedList;
import java.util.List;

public class ValidateWrapper implements ValidationProvider {

    @Override
    public ValidationResponse validateUser() {
        ValidationResponse response = null;
        for(ValidationProvider provider : getProviders()) {
            response = provider.validateUser();

            if(response != null && response.isValidationSucceded()) {
                return response;
            }
        }
        // When neither provider succeeds, this is the last provider's response, which may be null
        // or a failed result.
        return response;
    }

    /**
     * Fresh provider instances are created on every validateUser call, so no provider state
     * carries over between validations.
     */
    private List<ValidationProvider> getProviders() {
        List<ValidationProvider> providers = new LinkedList<>();
        providers.add(new SPiDValidate());
        providers.add(new StandardValidationProvider());
        return providers;
    }
}
