/*
 * Namespace and path of an image or font that presenters turn into Minecraft identifiers.
 */
package dev.s7a.strata.resource

data class ResourceId(val namespace: String, val path: String)
