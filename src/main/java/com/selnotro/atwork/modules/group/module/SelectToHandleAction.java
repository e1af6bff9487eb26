package com.selnotro.atwork.modules.group.module;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.selnotro.atwork.modules.route.SchemaRouteAction;

/**
 * Base for follow-up actions carried inside the selection control actions; its max defaults to -1.
 */
public abstract class SelectToHandleAction
  extends SchemaRouteAction
{
  private int max;
  
  public SelectToHandleAction()
  {
    // Mask 1 replaces the 0 passed here with -1.
    this(0, 1, null);
  }
  
  public SelectToHandleAction(int max)
  {
    // Lets the parent apply the default for its first argument
    super(null, 1, null);
    this.max = max;
  }
  
  // Each bit set in mask replaces the matching argument with its default value
  public SelectToHandleAction(int max, int mask, DefaultConstructorMarker marker)
  {
    this((mask & 1) != 0 ? -1 : max);
  }
  
  public int getMax()
  {
    return max;
  }
  
  public void setMax(int max)
  {
    this.max = max;
  }
}
