package expo.modules.mediaserver

import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Minimal HTTP/1.1 server exposing a single directory.
 *
 * Backed by one accept thread and a small fixed worker pool, so concurrent requests run in
 * parallel.
 *
 * @param root directory being served
 * @param pathPrefix URL-path segment that every request must start with, unless empty
 */
internal class MediaHttpServer(private val root: File, val pathPrefix: String) {
  private var serverSocket: ServerSocket? = null
  private val running = AtomicBoolean(false)
  private val workers = Executors.newFixedThreadPool(MAX_WORKERS)

  /** Bound port, or -1 while not running. */
  val port: Int
    get() = serverSocket?.localPort ?: -1

  /** Binds an ephemeral port and starts accepting. Returns the bound port. */
  fun start(): Int {
    if (running.get()) {
      return port
    }

    val socket = ServerSocket(0, BACKLOG, InetAddress.getByName("127.0.0.1"))
    serverSocket = socket
    running.set(true)

    val acceptThread = Thread({ acceptLoop(socket) }, "media-server-accept")
    acceptThread.isDaemon = true
    acceptThread.start()

    return socket.localPort
  }

  fun stop() {
    running.set(false)
    runCatching { serverSocket?.close() }
    serverSocket = null
    workers.shutdownNow()
  }

  private fun acceptLoop(socket: ServerSocket) {
    while (running.get() && !socket.isClosed) {
      val client = try {
        socket.accept()
      } catch (_: Throwable) {
        if (!running.get()) {
          return
        }
        continue
      }

      try {
        workers.execute { handleQuietly(client) }
      } catch (_: Throwable) {
        // The executor rejected the task - drop this connection.
        runCatching { client.close() }
      }
    }
  }

  private fun handleQuietly(client: Socket) {
    try {
      client.use { handle(it) }
    } catch (_: Throwable) {
      // Single-client request; an I/O failure here affects only this connection.
    }
  }

  private fun handle(client: Socket) {
    client.soTimeout = SOCKET_TIMEOUT_MS
    val input = client.getInputStream().bufferedReader(Charsets.UTF_8)
    val output = BufferedOutputStream(client.getOutputStream())

    val requestLine = input.readLine() ?: return
    val tokens = requestLine.split(' ')
    if (tokens.size < 2) {
      respondStatus(output, 400, "Bad Request")
      return
    }

    val method = tokens[0].uppercase()
    val target = tokens[1]
    var rangeHeader: String? = null

    // Drain headers up to the blank line; keep only Range, ignore the rest.
    while (true) {
      val line = input.readLine() ?: break
      if (line.isEmpty()) {
        break
      }
      val colon = line.indexOf(':')
      if (colon > 0 && line.substring(0, colon).trim().equals("Range", ignoreCase = true)) {
        rangeHeader = line.substring(colon + 1).trim()
      }
    }

    if (method != "GET" && method != "HEAD") {
      respondStatus(output, 405, "Method Not Allowed")
      return
    }

    // Resolve and contain the path to `root`.
    val file = resolveMediaFile(root, target, pathPrefix)
    if (file == null) {
      respondStatus(output, 404, "Not Found")
      return
    }

    val length = file.length()

    when (val resolved = parseRange(rangeHeader, length)) {
      is RangeResult.Unsatisfiable -> {
        writeHeaders(output, "416 Range Not Satisfiable", contentTypeFor(file.name),
          contentLength = 0, extraHeaders = listOf("Content-Range: bytes */$length"))
        output.flush()
      }

      is RangeResult.Full -> {
        writeHeaders(output, "200 OK", contentTypeFor(file.name), contentLength = length)
        if (method == "GET") {
          streamRange(file, 0, length - 1, output)
        }
        output.flush()
      }

      is RangeResult.Partial -> {
        val range = resolved.range
        writeHeaders(
          output,
          "206 Partial Content",
          contentTypeFor(file.name),
          contentLength = range.length,
          extraHeaders = listOf("Content-Range: bytes ${range.start}-${range.endInclusive}/$length")
        )
        if (method == "GET") {
          streamRange(file, range.start, range.endInclusive, output)
        }
        output.flush()
      }
    }
  }

  private fun streamRange(file: File, start: Long, endInclusive: Long, output: OutputStream) {
    RandomAccessFile(file, "r").use { raf ->
      raf.seek(start)
      val buffer = ByteArray(COPY_BUFFER)
      var remaining = endInclusive - start + 1
      while (remaining > 0) {
        val read = raf.read(buffer, 0, minOf(remaining, buffer.size.toLong()).toInt())
        if (read <= 0) {
          break
        }
        output.write(buffer, 0, read)
        remaining -= read
      }
    }
  }

  private fun writeHeaders(
    output: OutputStream,
    status: String,
    contentType: String,
    contentLength: Long,
    extraHeaders: List<String> = emptyList()
  ) {
    val sb = StringBuilder()
    sb.append("HTTP/1.1 ").append(status).append(CRLF)
    sb.append("Content-Type: ").append(contentType).append(CRLF)
    sb.append("Content-Length: ").append(contentLength).append(CRLF)
    sb.append("Accept-Ranges: bytes").append(CRLF)
    sb.append("Cache-Control: no-store").append(CRLF)
    sb.append("Connection: close").append(CRLF)
    for (header in extraHeaders) {
      sb.append(header).append(CRLF)
    }
    sb.append(CRLF)
    output.write(sb.toString().toByteArray(Charsets.UTF_8))
  }

  private fun respondStatus(output: OutputStream, code: Int, reason: String) {
    writeHeaders(output, "$code $reason", "text/plain", contentLength = 0)
    output.flush()
  }

  private companion object {
    /** Worker threads. */
    const val MAX_WORKERS = 8

    /** Listen backlog queued at the socket once all workers are busy. */
    const val BACKLOG = 16

    /** Per-request socket read timeout, so a stalled client cannot pin a worker indefinitely. */
    const val SOCKET_TIMEOUT_MS = 15_000

    /** Copy buffer size for streaming file bytes. */
    const val COPY_BUFFER = 64 * 1024

    const val CRLF = "\r\n"
  }
}
