package unnamed;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

/**
 * Subclasses supply the type set. The fallback factory is null unless overridden.
 */
abstract class TypeSetProvider extends AppGlideModule {
  abstract Set<Class<?>> getTypes();

  RequestManagerRetriever.RequestManagerFactory getFallback() {
    return null;
  }
}
