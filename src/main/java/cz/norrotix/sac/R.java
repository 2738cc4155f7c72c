package cz.norrotix.sac;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f050035;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_sac_s = 0x7f07005d;

    public static int ic_sac_s_adaptive_fg = 0x7f07005e;

    public static int ic_sac_s_alt_preview = 0x7f07005f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0d001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_SacMobile = 0x7f0e010f;
  }
}
