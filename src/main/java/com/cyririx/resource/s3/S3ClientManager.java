/*
 * Supplies the bucket name, S3 client and transfer manager that S3Facade routes every request
 * through.
 */
package com.cyririx.resource.s3;

import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.transfer.s3.S3TransferManager;

public final class S3ClientManager {
  private static S3Client client;
  private static S3TransferManager transferManager;

  public static String getBucket() {
    return "Stub";
  }

  public static S3TransferManager getTransferManager() {
    transferManager = S3TransferManager.create();
    return transferManager;
  }

  public static S3Client getClient() {
    // Each call builds a new client using the default credentials chain and replaces the one held
    // in the static field, as the transfer manager getter also does.
    client = S3Client
        .builder()
        .credentialsProvider(DefaultCredentialsProvider.builder().build())
        .build();
    return client;
  }

}
