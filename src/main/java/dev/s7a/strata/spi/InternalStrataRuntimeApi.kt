/*
 * Opt-in marker; callers of annotated members must opt in, as the test does.
 */
package dev.s7a.strata.spi

@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class InternalStrataRuntimeApi
