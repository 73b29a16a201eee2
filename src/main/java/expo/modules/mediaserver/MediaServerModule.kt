/*
 * Serves files under a caller-given directory over a local HTTP server, controlled from JavaScript
 * through start, stop and isRunning. The single server lives in one field, which start fills and
 * stop and OnDestroy clear.
 */
package expo.modules.mediaserver

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.security.SecureRandom

class MediaServerModule : Module() {

  private var server: MediaHttpServer? = null

  override fun definition() = ModuleDefinition {
    Name("MediaServer")

    AsyncFunction("start") { basePath: String ->
      // Idempotent.
      server?.takeIf { it.port > 0 }?.let { return@AsyncFunction baseUrl(it) }
      val root = File(basePath)
      if (!root.exists()) root.mkdirs()
      val s = MediaHttpServer(root, randomPrefix())
      s.start()
      server = s
      baseUrl(s)
    }

    AsyncFunction("stop") {
      server?.stop()
      server = null
    }

    Function("isRunning") { (server?.port ?: -1) > 0 }

    OnDestroy {
      server?.stop()
      server = null
    }
  }

  private fun baseUrl(server: MediaHttpServer): String =
    "http://127.0.0.1:${server.port}/${server.pathPrefix}"

  /**
   * Formats 16 random bytes as two hex digits each, giving a 32-character path segment.
   */
  private fun randomPrefix(): String {
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    return bytes.joinToString("") { "%02x".format(it) }
  }
}
