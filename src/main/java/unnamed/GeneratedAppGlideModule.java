package unnamed;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

/**
 * Subclasses supply the excluded module classes. The request manager factory is null unless
 * overridden.
 */
abstract class GeneratedAppGlideModule extends AppGlideModule {
  abstract Set<Class<?>> getExcludedModuleClasses();

  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return null;
  }
}
