/*
 * Declares a Koin module holding one DefaultDeepLinkParser singleton, bound so callers can resolve
 * it as DeepLinkParser.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

import se.synenia.domain.di.module.DomainKoinModule

public val se_synenia_domain_di_module_DomainKoinModule: Module = module(false) {
    this.single(qualifier = null) { 
             se.synenia.domain.deeplinks.DefaultDeepLinkParser()
     }.bind(se.synenia.domain.deeplinks.DeepLinkParser::class)
}

/**
 * Every call returns the same Module object.
 */
public fun DomainKoinModule.getModule(): Module = se_synenia_domain_di_module_DomainKoinModule
