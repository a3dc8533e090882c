/*
 * Hands out integer IDs in blocks of 1000, where the prompt count and index pick the block each
 * caller draws from.
 */
package com.ralrerix.web.objects;

class WebRFDCounter
{
  private static final int factor = 1000;
  private int index;
  private int uniqueID;
  private int numbOfPrompts;
  private int increment;
  private int nextBlock;

  WebRFDCounter()
  {
    this.index = 1;
    this.uniqueID = 1;
    this.numbOfPrompts = 1;
    this.increment = 0;
    this.nextBlock = 0;
  }

  int getNextUniqueID()
  {
    // With uniqueID 1, 3 prompts and index 1, the first call gives 1 + 0 + 1000*(3-1+0) = 2001;
    // with index 3 it gives 1.
    int result = this.uniqueID + this.increment + 1000 * (this.numbOfPrompts - this.index + this.nextBlock);
    this.increment += 1;

    // After 1000 IDs the offset wraps and the base jumps ahead by the prompt count's worth of
    // blocks.
    if (this.increment == 1000) {
      this.increment = 0;
      this.nextBlock += this.numbOfPrompts;
    }

    return result;
  }

  void setIndex(int index) {
    this.index = index;
  }
  void setUniqueID(int i) {
    this.uniqueID = i;

    this.increment = 0;
    this.nextBlock = 0;
  }
  void setNumPrompts(int prompts) {
    this.numbOfPrompts = prompts;
  }

  /**
   * Takes over the whole state of the given counter, so the next ID follows on from its last one.
   */
  void populate(WebRFDCounter counter) {
    this.index = counter.index;
    this.uniqueID = counter.uniqueID;
    this.numbOfPrompts = counter.numbOfPrompts;
    this.increment = counter.increment;
    this.nextBlock = counter.nextBlock;
  }

  void setMinUniqueID(int minID) {
    // Only ever raises uniqueID, to one above minID, and keeps the running offset.
    if (minID + 1 > this.uniqueID) this.uniqueID = (minID + 1);
  }
}
