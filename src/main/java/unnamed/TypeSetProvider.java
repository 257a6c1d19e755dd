package unnamed;

import java.util.Set;

/**
 * Subclasses supply the type set. The fallback factory is null unless overridden.
 */
abstract class TypeSetProvider extends BaseModule {
  abstract Set<Class<?>> getTypes();

  ComponentRetriever.Factory getFallback() {
    return null;
  }
}
