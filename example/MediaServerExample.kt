// The README's example: it does the app's JavaScript part for MediaServer and no more. It starts
// the server on the folder given on the command line, prints the URL, serves until standard input
// ends, then runs the module's OnDestroy.
package example

import expo.modules.mediaserver.MediaServerModule

fun main(args: Array<String>) {
  val mediaServer = MediaServerModule().definition()
  // Without a folder argument, args[0] throws before anything starts.
  println(mediaServer.call("start", args[0]))
  System.`in`.readBytes()
  mediaServer.destroy()
}
