package com.ralrerix.web.blocks.macros;

import com.ralrerix.web.blocks.BlockContext;

/**
 * Classes that implement this interface are block property macro expanders registered with the BlockPropertyMacros class.
 */
public interface BlockPropertyMacro {

  /**
   * Expands the macro with the given arguments in the given block context.
   */
  public String expand(String args, BlockContext blockContext);
}
