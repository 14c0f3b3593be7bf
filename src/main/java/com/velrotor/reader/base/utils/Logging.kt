package com.velrotor.reader.base.utils

import com.velrotor.reader.utilities.L

/**
 * The new layer's log: the tag is the simple class name of the object that logs (or the class
 * given), the output goes through the old layer's [L] and its debug switches.
 */
object Logging {

    /**
     * JvmStatic lets Java callers write Logging.debug(this, ...) without INSTANCE.
     */
    @JvmStatic
    fun debug(source: Any, message: String) = L.d(tagOf(source), message)

    @JvmStatic
    fun debug(source: Any, message: String, throwable: Throwable?) = L.d(tagOf(source), message, throwable)

    @JvmStatic
    fun info(source: Any, message: String) = L.i(tagOf(source), message)

    @JvmStatic
    fun warning(source: Any, message: String) = L.w(tagOf(source), message)

    @JvmStatic
    fun warning(source: Any, message: String, throwable: Throwable?) = L.w(tagOf(source), message, throwable)

    @JvmStatic
    fun error(source: Any, message: String) = L.e(tagOf(source), message)

    @JvmStatic
    fun error(source: Any, message: String, throwable: Throwable?) = L.e(tagOf(source), message, throwable)

    /** Logs a caught exception with a message; tagged by the exception's class. */
    @JvmStatic
    fun log(throwable: Throwable, message: String) = L.e(tagOf(throwable), message, throwable)

    /** Logs a caught exception on behalf of the class where it was caught. */
    @JvmStatic
    fun log(throwable: Throwable, source: Class<*>) =
        L.e(source.simpleName, throwable.message ?: throwable.javaClass.simpleName, throwable)

    /**
     * A String is used as the tag itself. Anonymous classes have an empty simple name, so the part
     * of the full name after the last dot is used, e.g. "Foo$1".
     */
    private fun tagOf(source: Any): String = when (source) {
        is Class<*> -> source.simpleName
        is String -> source
        else -> source.javaClass.simpleName.ifEmpty { source.javaClass.name.substringAfterLast('.') }
    }
}
