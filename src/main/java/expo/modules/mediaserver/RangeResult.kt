package expo.modules.mediaserver

/**
 * The outcome of resolving a byte range request against a resource.
 */
sealed interface RangeResult {
  /** The whole resource. */
  data object Full : RangeResult

  /** A single byte range of the resource. */
  data class Partial(val range: ByteRange) : RangeResult

  /** The requested range cannot be satisfied. */
  data object Unsatisfiable : RangeResult
}
