/*
 * Ordered hook that turns a Velocity reference and its value into a replacement value.
 */
package com.prinetia.horn.view.velocity;

import com.prinetia.horn.utils.Order;

public interface HornReferenceInsertion extends Order  {
  public Object render(String reference, Object value);

}
