/*
 * Stand-in for the account SDK (com.oblera.account, the SPiD sign-in library), which cannot be had: no
 * package registry serves it. Only what spid/SpidExt.kt uses. There is no SPiD server: no session is ever
 * stored, so resuming one always ends in an error.
 */
package com.oblera.account.engine.integration;

import com.oblera.account.model.error.ClientError;

/** The answer of an asynchronous account call: a result or an error. */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(ClientError error);
}
