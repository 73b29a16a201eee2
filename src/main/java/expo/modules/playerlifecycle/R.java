package expo.modules.playerlifecycle;

public final class R {
  private R() {
  }
}
