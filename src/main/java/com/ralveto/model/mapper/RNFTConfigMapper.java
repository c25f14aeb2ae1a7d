/*
 * Builds an RNFTConfig from a JavaScript-supplied map, requiring both deviceKeyIdentifier and
 * baseUrl and throwing RNFTException when either value is null.
 */
package com.ralveto.model.mapper;

import com.facebook.react.bridge.ReadableMap;
import com.ralveto.exception.RNFTException;
import com.ralveto.model.RNFTConfig;
import com.ralveto.util.RalveToValidation;

public class RNFTConfigMapper {
  public static RNFTConfig fromJS(ReadableMap readableMap) throws RNFTException {
    String deviceKeyIdentifier = readableMap.getString("deviceKeyIdentifier");
    RalveToValidation.checkNotNull(deviceKeyIdentifier, "deviceKeyIdentifier");

    String baseUrl = readableMap.getString("baseUrl");
    RalveToValidation.checkNotNull(baseUrl, "baseUrl");

    return new RNFTConfig(deviceKeyIdentifier, baseUrl);
  }
}
