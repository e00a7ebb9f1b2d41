// Stand-in for the Epona SDK's settings (settings.EponaSettings). The app reads the object but
// none of its values.
package settings;

public final class EponaSettings {
}
