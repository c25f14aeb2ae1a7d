package org.matomo.sdk;

public final class R {
  private R() {
  }

  public static final class id {
    public static int view_tree_lifecycle_owner = 2131296970;

    private id() {
    }
  }

  public static final class string {
    public static int app_name = 2131820733;
    public static int clear_log = 2131820787;
    public static int live = 2131820849;
    public static int log_send_no_app = 2131820850;
    public static int placeholder = 2131820985;
    public static int share = 2131820996;

    private string() {
    }
  }

  public static final class xml {
    public static int provider_paths = 2132017161;

    private xml() {
    }
  }

}
