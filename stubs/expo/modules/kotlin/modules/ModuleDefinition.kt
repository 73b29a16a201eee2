// Stand-in for expo-modules-core's module definition: it keeps what a module defines, so that a
// caller (in the app, its JavaScript) calls its functions by name. No JavaScript runtime or Expo
// registry is rebuilt here.
package expo.modules.kotlin.modules

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  private val functions = HashMap<String, Function<Any?>>()
  private var onDestroy: () -> Unit = {}

  var name = ""
    private set

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  /** [body] takes no argument or one typed argument. */
  fun AsyncFunction(name: String, body: Function<Any?>) {
    // This runs synchronously here. In Expo it runs asynchronously behind a promise.
    functions[name] = body
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  /** Calls the function defined under [function] with [args], as the app's JavaScript does. */
  @Suppress("UNCHECKED_CAST")
  fun call(function: String, vararg args: Any?): Any? =
    when (val body = functions.getValue(function)) {
      is Function0<*> -> body()
      else -> (body as (Any?) -> Any?)(args[0])
    }

  /** Runs the module's OnDestroy callback, as the app does when it tears the module down. */
  fun destroy() = onDestroy()
}
