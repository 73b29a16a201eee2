package expo.modules.silentinstaller;

public final class R {
  private R() {
  }
}
