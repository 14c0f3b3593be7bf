/*
 * Koin module that component-scans the se.synenia.domain package for annotated definitions.
 */
package se.synenia.domain.di.module

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan(
    "se.synenia.domain"
)
public class DomainKoinModule
