/*
 * Integration tests that start the media server on a fresh temporary folder before each test and
 * send it raw HTTP/1.1 requests over a socket. They check status lines, headers and bodies, and
 * the @After hook runs OnDestroy to stop the server. The URL from start carries a per-run token as
 * its path, and path() builds request targets under that token.
 */
package expo.modules.mediaserver

import java.io.File
import java.net.Socket
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Drives the module as the app's JavaScript does, and talks HTTP to it over loopback. */
class MediaServerModuleTest {
  @get:Rule val temp = TemporaryFolder()

  private val mediaServer = MediaServerModule().definition()
  private lateinit var folder: File
  private lateinit var url: String

  @Before
  fun start() {
    // The folder does not exist yet; the first test checks that start makes it.
    folder = File(temp.root, "media")
    url = mediaServer.call("start", folder.path) as String
    // The files are written after start, and the tests still find them served.
    File(folder, "clip.mp4").writeText("0123456789")
    File(folder, "sub").mkdir()
  }

  @After
  fun destroy() = mediaServer.destroy()

  /** Sends one raw request and returns the response's head and body. */
  private fun send(requestLine: String, vararg headers: String): Pair<String, String> {
    val uri = URI(url)
    Socket(uri.host, uri.port).use { socket ->
      val request = "$requestLine\r\n" + headers.joinToString("") { "$it\r\n" } + "\r\n"
      socket.getOutputStream().write(request.toByteArray())
      // readBytes waits for end of stream, so send relies on the server closing the connection
      // after one response. ISO-8859-1 keeps exactly one char per byte.
      val response = String(socket.getInputStream().readBytes(), Charsets.ISO_8859_1)
      return response.substringBefore("\r\n\r\n") to response.substringAfter("\r\n\r\n")
    }
  }

  private fun path(relative: String) = URI(url).path + "/" + relative

  @Test
  fun startMakesTheFolderAndReturnsTheSameUrlWhileRunning() {
    assertTrue(folder.isDirectory)
    assertTrue(url, url.matches(Regex("http://127\\.0\\.0\\.1:\\d+/[0-9a-f]{32}")))
    assertEquals(url, mediaServer.call("start", folder.path))
  }

  @Test
  fun stopAndOnDestroyEndServing() {
    assertEquals(true, mediaServer.call("isRunning"))
    mediaServer.call("stop")
    assertEquals(false, mediaServer.call("isRunning"))
    // Refused, or, in the moment the closing socket still accepts, closed with no answer.
    assertEquals("", runCatching { send("GET ${path("clip.mp4")} HTTP/1.1").first }.getOrDefault(""))

    val next = mediaServer.call("start", folder.path) as String
    // A restart gives a new path token.
    assertNotEquals(URI(url).path, URI(next).path)
    mediaServer.destroy()
    assertEquals(false, mediaServer.call("isRunning"))
  }

  @Test
  fun servesAFileWithItsTypeAndHeadWithoutBody() {
    val (head, body) = send("GET ${path("clip.mp4")} HTTP/1.1")
    assertTrue(head, head.startsWith("HTTP/1.1 200 OK\r\n"))
    assertTrue(head, head.contains("Content-Type: video/mp4\r\nContent-Length: 10\r\n"))
    assertEquals("0123456789", body)

    val (headOnly, noBody) = send("HEAD ${path("clip.mp4")} HTTP/1.1")
    // HEAD gets the same head as GET, Content-Length 10 included, but no body.
    assertEquals(head, headOnly)
    assertEquals("", noBody)
  }

  @Test
  fun servesByteRanges() {
    val (partial, slice) = send("GET ${path("clip.mp4")} HTTP/1.1", "Range: bytes=2-5")
    assertTrue(partial, partial.startsWith("HTTP/1.1 206 Partial Content\r\n"))
    // The range is inclusive: bytes 2 to 5 are four bytes, "2345".
    assertTrue(partial, partial.contains("Content-Range: bytes 2-5/10"))
    assertEquals("2345", slice)

    val (unsatisfiable, _) = send("GET ${path("clip.mp4")} HTTP/1.1", "Range: bytes=10-")
    assertTrue(unsatisfiable, unsatisfiable.startsWith("HTTP/1.1 416 Range Not Satisfiable\r\n"))
    // Start 10 equals the length, so no byte satisfies the range and Content-Range names only the
    // total.
    assertTrue(unsatisfiable, unsatisfiable.contains("Content-Range: bytes */10"))

    val (whole, body) = send("GET ${path("clip.mp4")} HTTP/1.1", "Range: bytes=0-1,4-5")
    assertTrue(whole, whole.startsWith("HTTP/1.1 200 OK\r\n"))
    assertEquals("0123456789", body)
  }

  @Test
  fun refusesOtherPathsMethodsAndRequestsWithoutTarget() {
    // A target without the token prefix, a missing file and a directory all get 404.
    for (target in listOf("/clip.mp4", path("missing.mp4"), path("sub"))) {
      assertTrue(target, send("GET $target HTTP/1.1").first.startsWith("HTTP/1.1 404 Not Found\r\n"))
    }
    assertTrue(send("POST ${path("clip.mp4")} HTTP/1.1").first.startsWith("HTTP/1.1 405 Method Not Allowed\r\n"))
    assertTrue(send("GET").first.startsWith("HTTP/1.1 400 Bad Request\r\n"))
  }
}
