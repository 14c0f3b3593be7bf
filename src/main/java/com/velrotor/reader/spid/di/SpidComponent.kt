/*
 * Declares a scoped injector that supplies dependencies to the login fragment.
 */
package com.velrotor.reader.spid.di

import com.velrotor.reader.spid.SPiDLoginFragment

@SpidScope
interface SpidComponent {
    fun inject(spidLoginFragment: SPiDLoginFragment)
}
