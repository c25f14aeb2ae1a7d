package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB enrollment API response for a user enrollment to the 3D-DB.
 */
public class Enrollment3dResponseDTO extends BaseFaceScanResponseDTO {
}
