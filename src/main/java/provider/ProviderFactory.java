/*
 * Creates a Provider from any number of string arguments.
 */
package provider;

import provider.core.Provider;

public interface ProviderFactory {
    Provider create(String... args);
}
