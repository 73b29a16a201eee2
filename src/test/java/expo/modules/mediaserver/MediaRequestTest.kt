/*
 * Unit tests for the request helpers, with no server running. parseRange turns a Range header and
 * a file length into a whole, partial or unsatisfiable answer. resolveMediaFile maps a request
 * target to a canonical file under the folder, or to null. contentTypeFor picks a MIME type from
 * the extension.
 */
package expo.modules.mediaserver

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class MediaRequestTest {
  @get:Rule val temp = TemporaryFolder()

  @Test
  fun parseRangeResolvesSingleRangesAgainstTheLength() {
    // With length 10, a suffix of 4 gives bytes 6 to 9. A suffix longer than the file clamps to
    // byte 0, and an end past the file clamps to 9.
    assertEquals(RangeResult.Partial(ByteRange(6, 9)), parseRange("bytes=-4", 10))
    assertEquals(RangeResult.Partial(ByteRange(0, 9)), parseRange("bytes=-40", 10))
    assertEquals(RangeResult.Partial(ByteRange(3, 9)), parseRange("bytes=3-", 10))
    assertEquals(RangeResult.Partial(ByteRange(3, 9)), parseRange("bytes=3-99", 10))
  }

  @Test
  fun parseRangeRefusesWhatNoByteSatisfies() {
    for ((header, length) in listOf("bytes=-0" to 10L, "bytes=10-" to 10L, "bytes=5-2" to 10L, "bytes=0-" to 0L)) {
      assertEquals(header, RangeResult.Unsatisfiable, parseRange(header, length))
    }
  }

  @Test
  fun parseRangeAnswersMultiRangeAndMalformedValuesWhole() {
    // Anything but one well-formed bytes range gives Full, including a missing header and multiple
    // ranges, so the whole file is sent.
    for (header in listOf(null, "bytes=0-1,3-4", "items=0-1", "bytes=5", "bytes=a-", "bytes=-x", "bytes=1-x")) {
      assertEquals(header, RangeResult.Full, parseRange(header, 10))
    }
  }

  @Test
  fun resolveMediaFileKeepsRequestsInsideThePrefixAndFolder() {
    val root = temp.newFolder("root")
    val clip = File(root, "a.mp4").apply { writeText("x") }
    temp.newFile("secret.mp4")
    // The link sits inside the folder but points outside it, so it must be refused like ../ and
    // its percent-encoded form.
    Files.createSymbolicLink(File(root, "link.mp4").toPath(), File(temp.root, "secret.mp4").toPath())

    assertEquals(clip.canonicalFile, resolveMediaFile(root, "/p/a.mp4?t=1", "p"))
    val plus = File(root, "a+b.mp4").apply { writeText("x") }
    assertEquals(plus.canonicalFile, resolveMediaFile(root, "/p/a+b.mp4", "p"))
    for (target in listOf("/px/a.mp4", "/p/", "/p/../secret.mp4", "/p/%2e%2e/secret.mp4", "/p/link.mp4", "/p/a.mp4%00")) {
      assertNull(target, resolveMediaFile(root, target, "p"))
    }
  }

  @Test
  fun contentTypeForFallsBackToOctetStream() {
    assertEquals("image/webp", contentTypeFor("a.WEBP"))
    assertEquals("video/webm", contentTypeFor("a.webm"))
    assertEquals("application/octet-stream", contentTypeFor("a.mkv"))
  }
}
