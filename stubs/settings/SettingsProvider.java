// Stand-in for a library internal (crash reporting settings): there is no settings server, so it carries nothing.
package settings;

public class SettingsProvider {
}
