/*
 * Base for version-information classes: at construction it loads a required property bundle and,
 * optionally, a servlet bundle through ResourceToolbox, and holds both for subclasses that
 * implement the Versions getters.
 */
package org.brametro.handbook;

import java.util.PropertyResourceBundle;

import org.brametro.tools.ResourceToolbox;

public abstract class VersionsImpl implements Versions {

  protected final PropertyResourceBundle propertyResourceBundle;
  protected final PropertyResourceBundle servletPropertyResourceBundle;

  protected VersionsImpl(Class<?> clazz, String resourceName) {
    this(clazz,resourceName,null);
  }
  
  protected VersionsImpl(Class<?> clazz, String resourceName, String servletResourceName) {
    if (resourceName==null) throw new IllegalArgumentException("resourceName is null");
    
    propertyResourceBundle = ResourceToolbox.getRequiredAsPropertyResourceBundle(clazz, resourceName);
    // A null servlet name, or an optional lookup that finds nothing, leaves this bundle null, so
    // subclasses must check it before use.
    servletPropertyResourceBundle = servletResourceName==null ? null : ResourceToolbox.getOptionalAsPropertyResourceBundle(clazz, servletResourceName).orElse(null);
  }

}
