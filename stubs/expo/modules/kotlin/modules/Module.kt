// Stand-in for expo-modules-core's Module: the app's modules only say what they define.
package expo.modules.kotlin.modules

abstract class Module {
  abstract fun definition(): ModuleDefinition
}
