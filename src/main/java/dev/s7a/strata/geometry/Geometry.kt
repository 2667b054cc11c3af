/*
 * Integer points, sizes and rectangles whose right and bottom edges are excluded, as contains and
 * isEmpty show.
 */
package dev.s7a.strata.geometry

data class IntOffset(val x: Int, val y: Int)

data class IntSize(val width: Int, val height: Int)

data class IntRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
  val isEmpty get() = right <= left || bottom <= top

  /**
   * Gives an empty rectangle when the two don't overlap; callers check isEmpty.
   */
  fun intersect(other: IntRect) =
    IntRect(maxOf(left, other.left), maxOf(top, other.top), minOf(right, other.right), minOf(bottom, other.bottom))

  operator fun contains(point: IntOffset) = point.x in left until right && point.y in top until bottom
}
