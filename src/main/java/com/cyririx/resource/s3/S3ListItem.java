/*
 * Holds one S3 key with its last-modified time in epoch milliseconds and its size in bytes. Items
 * are built from listing entries, HEAD responses or folder prefixes through a Lombok-generated
 * builder.
 */
package com.cyririx.resource.s3;

import lombok.Builder;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3ListItem {

  private final String key;
  private final long lastModified;
  private final long size;

  @SuppressWarnings("java:S6213")
  static S3ListItem fromObjectSummary(S3Object objectSummary) {
    return S3ListItem.builder()
        .key(objectSummary.key())
        .lastModified(objectSummary.lastModified().toEpochMilli())
        .size(objectSummary.size())
        .build();
  }

  @SuppressWarnings("java:S6213")
  static S3ListItem fromHeadObjectResponse(String key, HeadObjectResponse headObjectResponse){
    return S3ListItem.builder()
        .key(key)
        .lastModified((headObjectResponse.lastModified() == null) ? 0 : headObjectResponse.lastModified().toEpochMilli())
        .size(headObjectResponse.contentLength())
        .build();
  }

  static S3ListItem fromFolder(String folder) {
    // Folder entries keep the builder defaults, so both lastModified and size are 0.
    return S3ListItem.builder().key(folder).build();
  }

  /**
   * Lombok generates builder() from this constructor for the static factories.
   */
  @Builder
  S3ListItem(String key, long lastModified, long size){
    this.key = key;
    this.lastModified = lastModified;
    this.size = size;
  }

  public String getKey() {
    return key;
  }

  public long getLastModified() {
    return lastModified;
  }

  public long getSize() {
    return size;
  }
}
