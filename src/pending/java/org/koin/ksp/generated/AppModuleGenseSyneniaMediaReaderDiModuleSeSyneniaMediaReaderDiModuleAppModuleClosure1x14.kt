/*
 * Builds a JavascriptBridge from two dependencies resolved in the scope and three values supplied
 * by the caller. UserDataProvider and Repository come from the Koin scope. A String, a WebView and
 * a JavascriptBridge.NavigationController must be passed in the parameters holder.
 */
package org.koin.ksp.generated

import android.webkit.WebView
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.fullName
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.model.Repository
import se.synenia.media.reader.web.JavascriptBridge

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x14 :
    Function2<Scope, ParametersHolder, JavascriptBridge> by
        { scope: Scope, params: ParametersHolder ->
          JavascriptBridge(scope.get<UserDataProvider>(), scope.get<Repository>(),
              params.getOrNull<String>()
                  ?: throw DefinitionParameterException("No value found for type '${String::class.fullName}'"),
              params.getOrNull<WebView>()
                  ?: throw DefinitionParameterException("No value found for type '${WebView::class.fullName}'"),
              params.getOrNull<JavascriptBridge.NavigationController>()
                  ?: throw
                  DefinitionParameterException("No value found for type '${JavascriptBridge.NavigationController::class.fullName}'"))
        }
