package expo.modules.mediaserver

/** Inclusive byte range of a resolved `Range` request. */
internal data class ByteRange(val start: Long, val endInclusive: Long) {
  val length: Long get() = endInclusive - start + 1
}
