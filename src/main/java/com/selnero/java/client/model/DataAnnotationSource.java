/*
 * Supplies a record-level annotation and a per-property annotation map for DataAnnotation lookups.
 */
package com.selnero.java.client.model;

import java.util.Map;

public interface DataAnnotationSource
{
  public abstract Map<String, DataAnnotation> getPropertyAnnotations();

  public abstract DataAnnotation getRecordAnnotation();
}
