package com.selnoren.dev;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f06002e;

    public static int colorPrimaryDark = 0x7f06002f;

    public static int iconBackground = 0x7f060041;

    public static int splashscreen_background = 0x7f06005f;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_pairingbg1 = 0x7f08004f;

    public static int assets_images_pairingbg2 = 0x7f080050;

    public static int assets_images_pairingbg3 = 0x7f080051;

    public static int assets_images_pairingbg4 = 0x7f080052;

    public static int assets_images_pairingbg5 = 0x7f080053;

    public static int assets_images_pairingbg6 = 0x7f080054;

    public static int assets_images_pairingbg7 = 0x7f080055;

    public static int assets_images_pairingbg8 = 0x7f080056;

    public static int ic_launcher_background = 0x7f0800b9;

    public static int rn_edit_text_material = 0x7f080118;

    public static int splashscreen_logo = 0x7f08011f;

    public static int tv_banner = 0x7f080123;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0006;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_monochrome = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001d;

    public static int expo_splash_screen_resize_mode = 0x7f11008d;

    public static int expo_splash_screen_status_bar_translucent = 0x7f11008e;

    public static int react_native_dev_server_ip = 0x7f1100a8;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f120007;

    public static int Theme_App_SplashScreen = 0x7f120125;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f140003;
  }
}
