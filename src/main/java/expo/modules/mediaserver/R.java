package expo.modules.mediaserver;

public final class R {
  private R() {
  }
}
