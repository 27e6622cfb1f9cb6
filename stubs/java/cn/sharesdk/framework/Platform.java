package cn.sharesdk.framework;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * A share target known by its name.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
