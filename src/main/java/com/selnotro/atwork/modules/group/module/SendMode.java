/*
 * Lists the two delivery modes a message transfer can use: forwarding or sending.
 */
package com.selnotro.atwork.modules.group.module;

public enum SendMode
{
  FORWARD,  SEND;
  
  private SendMode() {}
}
