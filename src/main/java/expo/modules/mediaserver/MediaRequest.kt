package expo.modules.mediaserver

import java.io.File
import java.net.URLDecoder

/**
 * Resolves a request target beneath `root` when it survives decode, prefix match, and containment.
 *
 * @param root directory being served
 * @param requestPath raw request target (path + optional query)
 * @param expectedPrefix single URL-path segment boundary to match
 */
internal fun resolveMediaFile(root: File, requestPath: String, expectedPrefix: String): File? {
  val rawPath = requestPath.substringBefore('?')
  val decoded = runCatching { URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8") }.getOrNull() ?: return null
  // Reject embedded NULs before any filesystem call.
  if (decoded.contains(0x00.toChar())) {
    return null
  }
  val path = decoded.trimStart('/')

  // Matches only at a path-segment boundary: "<prefix>/..." is accepted, while "<prefix>suffix" is
  // rejected - so a short prefix cannot accidentally authorize an unrelated path.
  if (expectedPrefix.isNotEmpty() && !path.startsWith("$expectedPrefix/")) {
    return null
  }

  val relative = if (expectedPrefix.isEmpty()) path else path.removePrefix("$expectedPrefix/")
  if (relative.isEmpty()) {
    return null
  }

  val canonicalRoot = runCatching { root.canonicalFile }.getOrNull() ?: return null
  val candidate = runCatching { File(canonicalRoot, relative).canonicalFile }.getOrNull() ?: return null
  val rootPath = canonicalRoot.path
  val candidatePath = candidate.path

  // Containment: the resolved candidate must live beneath the root. File.canonicalFile already
  // follows symlinks and normalizes `.`/`..` before this comparison, so a link or a relative
  // segment that escapes the root is rejected here.
  if (candidatePath != rootPath && !candidatePath.startsWith(rootPath + File.separator)) {
    return null
  }

  // Only regular files are served.
  return candidate.takeIf { it.isFile }
}

/** Outcome of parsing a `Range` header. */
internal sealed class RangeResult {
  /** No usable range - serve the whole file. */
  object Full : RangeResult()

  /** Serve this inclusive byte range as a `206`. */
  data class Partial(val range: ByteRange) : RangeResult()

  /** Syntactically valid but unsatisfiable for this length - must answer `416`. */
  object Unsatisfiable : RangeResult()
}

/**
 * Parse a single `bytes=` range. Multi-range and malformed input fall back to [RangeResult.Full] —
 * a full body is a correct (if larger) answer, so only a genuinely unsatisfiable range is `416`.
 *
 * @param header raw `Range` header value, or `null` when absent
 * @param fileLength total length, in bytes, of the file being served
 */
internal fun parseRange(header: String?, fileLength: Long): RangeResult {
  val value = header?.trim()
  if (value.isNullOrEmpty()) {
    return RangeResult.Full
  }

  if (!value.startsWith("bytes=", ignoreCase = true)) {
    return RangeResult.Full
  }

  val spec = value.substring("bytes=".length).trim()
  if (spec.isEmpty() || spec.contains(',')) {
    // Multi-range (or empty) - fall back to the full representation.
    return RangeResult.Full
  }

  // An empty file has no byte to range over, so every range request is unsatisfiable.
  if (fileLength <= 0) {
    return RangeResult.Unsatisfiable
  }

  val dash = spec.indexOf('-')
  if (dash < 0) {
    return RangeResult.Full
  }

  val startPart = spec.substring(0, dash).trim()
  val endPart = spec.substring(dash + 1).trim()

  // Suffix form: "-N" means the last N bytes.
  if (startPart.isEmpty()) {
    val suffixLength = endPart.toLongOrNull() ?: return RangeResult.Full
    if (suffixLength <= 0) {
      return RangeResult.Unsatisfiable
    }

    val start = maxOf(0L, fileLength - suffixLength)
    return RangeResult.Partial(ByteRange(start, fileLength - 1))
  }

  val start = startPart.toLongOrNull() ?: return RangeResult.Full
  if (start < 0 || start >= fileLength) {
    return RangeResult.Unsatisfiable
  }

  // An absent end means "to end of file"; an end past the file is clamped.
  val end = if (endPart.isEmpty()) {
    fileLength - 1
  } else {
    minOf(endPart.toLongOrNull() ?: return RangeResult.Full, fileLength - 1)
  }

  if (end < start) {
    return RangeResult.Unsatisfiable
  }

  return RangeResult.Partial(ByteRange(start, end))
}

/** Content type by file extension; conservative generic for anything unknown (never sniffed). */
internal fun contentTypeFor(name: String): String =
  when (name.substringAfterLast('.', "").lowercase()) {
    // Images
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "svg" -> "image/svg+xml"

    // Video
    "mp4" -> "video/mp4"
    "mov" -> "video/quicktime"
    "webm" -> "video/webm"
    else -> "application/octet-stream"
  }
