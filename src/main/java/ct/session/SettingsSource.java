/*
 * Supplies the application settings again on each call, so changed settings are seen; a lambda can
 * implement it.
 */
package ct.session;

/**
 * Gives the application's settings as they are now.
 */
@FunctionalInterface
public interface SettingsSource {

	AppSettings current();
}
