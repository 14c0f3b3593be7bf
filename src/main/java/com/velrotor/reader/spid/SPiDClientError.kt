/*
 * An exception that carries a ClientError error type beside its message.
 */
package com.velrotor.reader.spid

import com.oblera.account.model.error.ClientError

class SPiDClientError(val errorType: ClientError.ErrorType, override val message: String): Exception(message)
