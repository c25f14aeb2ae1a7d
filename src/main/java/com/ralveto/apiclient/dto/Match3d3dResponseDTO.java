package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB 3D-to-3D match API response for a user authentication.
 */
public class Match3d3dResponseDTO extends BaseFaceScanResponseDTO {
}
