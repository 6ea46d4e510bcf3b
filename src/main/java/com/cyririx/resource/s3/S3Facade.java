package com.cyririx.resource.s3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.transfer.s3.S3TransferManager;

/**
 * Works on one object key; the getters below reach the shared client, transfer manager and bucket
 * through S3ClientManager.
 */
public class S3Facade {

  private final String object;
  private S3ListItem cachedInfo;

  /**
   * isCaseSensitive is not stored; the one-argument constructor passes false.
   */
  public S3Facade(String object, @SuppressWarnings("unused") boolean isCaseSensitive) {
    this.object = object;
  }
  public S3Facade(String object){
    this(object, false);
  }

  public enum ExistsType {
    FILE, FOLDER, BOTH
  }

  public InputStream getInputStream() {
    return null;
  }

  public void delete() {

  }

  public OutputStream getOutputStream() throws IOException {
    return null;
  }

  public void putInputStream(InputStream inputStream, long size) {
    // Any write clears cachedInfo, so length and modified time are not served from before the
    // change.
    cachedInfo = null;
  }

  public void putFile(File file) {
    cachedInfo = null;
  }

  public void downloadFile(File file) {
    cachedInfo = null;
  }

  public void s3CopyTo(String targetObjectName) {

  }

  public boolean directoryExists() {
    return itemExists(ExistsType.FOLDER);
  }

  public boolean fileExists() {
    return false;
  }

  @SuppressWarnings("java:S1172")
  public boolean itemExists(ExistsType existsType) {
    return false;
  }

  public boolean exists() {
    return itemExists(ExistsType.BOTH);
  }

  public long getLength() {
    // Reads cachedInfo without a null check, so this throws NullPointerException while cachedInfo
    // is null, as after any put or download.
    return cachedInfo.getSize();
  }

  public long getLastModified() {
    return cachedInfo.getLastModified();
  }

  public List<S3ListItem> listDirectory() {
    return List.of(new S3ListItem("",0,0));
  }

  public List<S3ListItem> listContents() {
    return List.of(new S3ListItem("",0,0));
  }

  public List<S3ListItem> listContentsRecursive() {
    return List.of(new S3ListItem("",0,0));
  }

  S3Client getClient() {
    return S3ClientManager.getClient();
  }



  S3TransferManager getTransferManager() {
    return S3ClientManager.getTransferManager();
  }

  String getBucket() {
    return S3ClientManager.getBucket();
  }

  public String getObject() {
    return object;
  }
}
