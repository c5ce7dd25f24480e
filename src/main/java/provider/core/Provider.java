package provider.core;

/**
 * What a ProviderFactory builds; the factory's implementer defines what it provides.
 */
public interface Provider {
}
