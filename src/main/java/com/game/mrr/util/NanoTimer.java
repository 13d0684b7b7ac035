/*
 * Calls System.nanoTime once when constructed and discards the value; instances keep no state.
 */
package com.game.mrr.util;

public class NanoTimer {

  public NanoTimer(){
    System.nanoTime();
  }
}
