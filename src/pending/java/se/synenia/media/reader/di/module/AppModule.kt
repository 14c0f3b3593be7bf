/*
 * Root Koin module: pulls in the legacy, consent management, domain and external modules and scans
 * se.synenia.media.reader for annotated components.
 */
package se.synenia.media.reader.di.module

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

import se.synenia.domain.di.module.DomainKoinModule
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule

import unnamed.ExternalKoinModule

@Module(includes = [LegacyModule::class, MainCmpKoinModule::class, DomainKoinModule::class, ExternalKoinModule::class])
@ComponentScan("se.synenia.media.reader")
class AppModule
