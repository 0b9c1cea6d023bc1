package unnamed;

/**
 * Settings
 */
public final class Settings {
}
