package net.jaltador.small;

/**
 * Makes the bundle of a plugin: its library file, latest patch and package.
 */
class BundleFactory {

    static Bundle2 createBundle(PluginApp app) {
        return new Bundle2(app);
    }
}
