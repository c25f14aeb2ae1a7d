/*
 * Checks both mappers. RNFTConfigMapper builds an RNFTConfig from a JS map and throws
 * RNFTException when baseUrl is missing. RNFTSessionResultMapper copies an SDK session result's
 * face scan and both audit trail arrays.
 */
package com.ralveto.model.mapper;

import static org.junit.Assert.*;

import com.facebook.react.bridge.WritableNativeMap;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.jalvolia.sdk.JalvoLiaSessionStatus;
import com.ralveto.exception.RNFTException;
import com.ralveto.model.RNFTConfig;
import com.ralveto.model.RNFTSessionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNFTMapperTest {
  @Test
  public void configFromJsNeedsBothKeys() throws Exception {
    WritableNativeMap js = new WritableNativeMap();
    js.putString("deviceKeyIdentifier", "dk");
    try {
      RNFTConfigMapper.fromJS(js);
      fail();
    } catch (RNFTException e) {
      // With only deviceKeyIdentifier set, the error names baseUrl.
      assertEquals("'baseUrl' cannot be null.", e.getMessage());
    }
    // Once both keys are present, their values pass through unchanged.
    js.putString("baseUrl", "http://localhost:8080");
    RNFTConfig config = RNFTConfigMapper.fromJS(js);
    assertEquals("dk", config.getDeviceKeyIdentifier());
    assertEquals("http://localhost:8080", config.getBaseUrl());
  }

  @Test
  public void sessionResultCopiesScanAndTrails() {
    RNFTSessionResult result = RNFTSessionResultMapper.from(new JalvoLiaSessionResult("id",
        JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "scan", new String[]{"a"}, new String[]{"b"}));
    assertEquals("scan", result.getFaceScanBase64());
    // assertArrayEquals compares contents, so the mapper may copy the arrays or reuse them.
    assertArrayEquals(new String[]{"a"}, result.getAuditTrailCompressedBase64());
    assertArrayEquals(new String[]{"b"}, result.getLowQualityAuditTrailCompressedBase64());
  }
}
