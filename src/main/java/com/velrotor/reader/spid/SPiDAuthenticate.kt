package com.velrotor.reader.spid

import com.velrotor.reader.model.network.StandardAuthenticationProvider

// Its job comes with the login issue.
/** The flavour's SPiD sign-in as an authentication provider; until then the standard provider's path. */
class SPiDAuthenticate : StandardAuthenticationProvider()
