package com.ralveto.util;

/**
 *
 * Generic callback used to handle any Success or Error
 *    Success and Error result values
 *
 */
public interface RalveToCallback<R, E> {
  /**
   * FaceScanProcessor uses FaceScanSession as R and RNFTException as E.
   */
  void onSuccess(R successResult);
  void onError(E errorResult);
}
