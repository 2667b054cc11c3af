/*
 * A frame's timestamp as a nanosecond count, passed to hosts.
 */
package dev.s7a.strata.runtime

data class FrameTime(val monotonicNanos: Long)
