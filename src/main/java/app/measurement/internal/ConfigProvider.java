package app.measurement.internal;

/** The measurement config; no part reads a setting of it yet. */
public interface ConfigProvider {
}
