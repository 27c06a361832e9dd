/*
 * Velocity reference-insertion handler that passes each inserted value through every
 * HornReferenceInsertion bean in comparator order. Each bean receives the previous bean's result.
 */
package com.prinetia.horn.view.velocity;

import com.prinetia.horn.bean.handler.StaticApplicationConext;
import com.prinetia.horn.utils.DefaultComparator;

import java.util.TreeSet;

import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

public class HornReferenceInsertionEventHandler implements ReferenceInsertionEventHandler {
  private TreeSet<HornReferenceInsertion> hornReferenceInsertions=new TreeSet<HornReferenceInsertion>(new DefaultComparator());
  {
    // Filled once per handler instance from the bean factory. The TreeSet keeps only one of any
    // beans the comparator ranks as equal.
    hornReferenceInsertions.addAll(StaticApplicationConext.getHornObjectFactory().getBeansOfType(HornReferenceInsertion.class).values());
  }
  @Override
  public Object referenceInsert(String reference, Object value) {
    Object result=value;
    for(HornReferenceInsertion hornReferenceInsertion:hornReferenceInsertions){
      result=hornReferenceInsertion.render(reference, result);
    }
    return result;
  }
}
