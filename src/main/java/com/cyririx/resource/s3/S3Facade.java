/*
 * Wraps a single S3 key in the configured bucket, offering stream and file transfer, same-bucket
 * copy, existence checks, size and timestamp lookup, and listings. Every request obtains its
 * client, transfer manager and bucket through the package-private getters, which delegate to
 * S3ClientManager. Size and last-modified come from a HEAD request and are cached in cachedInfo;
 * puts, uploads, downloads and deletes clear the cache, so the next lookup issues a fresh HEAD.
 * Folders are treated as key prefixes ending in "/".
 */
package com.cyririx.resource.s3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.paginators.ListObjectsV2Iterable;
import software.amazon.awssdk.transfer.s3.model.DownloadFileRequest;
import software.amazon.awssdk.transfer.s3.model.UploadFileRequest;
import software.amazon.awssdk.transfer.s3.S3TransferManager;

public class S3Facade {

  private final String object;
  /**
   * Result of the last HEAD on this key; null means it was never fetched or was cleared by a
   * write, delete or download.
   */
  private S3ListItem cachedInfo;

  /**
   * The flag is ignored; the key is kept exactly as given.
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
    return getClient().getObject(b -> b.bucket(getBucket()).key(object));
  }

  public void delete() {
    cachedInfo = null;
    getClient().deleteObject(b -> b.bucket(getBucket()).key(object));
  }

  public OutputStream getOutputStream() throws IOException {
    // Written bytes are buffered in memory, and nothing reaches S3 until close, which uploads the
    // whole buffer as a single put with its exact length.
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        putInputStream(new ByteArrayInputStream(toByteArray()), size());
      }
    };
  }

  public void putInputStream(InputStream inputStream, long size) {
    cachedInfo = null;
    getClient().putObject(b -> b.bucket(getBucket()).key(object), RequestBody.fromInputStream(inputStream, size));
  }

  public void putFile(File file) {
    cachedInfo = null;
    // join blocks until the upload finishes, so the object exists when this method returns.
    getTransferManager().uploadFile(UploadFileRequest.builder().source(file)
        .putObjectRequest(b -> b.bucket(getBucket()).key(object)).build()).completionFuture().join();
  }

  public void downloadFile(File file) {
    cachedInfo = null;
    getTransferManager().downloadFile(DownloadFileRequest.builder().destination(file)
        .getObjectRequest(b -> b.bucket(getBucket()).key(object)).build()).completionFuture().join();
  }

  /**
   * Copies within the same bucket; the cache stays valid because this key's object is unchanged.
   */
  public void s3CopyTo(String targetObjectName) {
    getClient().copyObject(b -> b.sourceBucket(getBucket()).sourceKey(object)
        .destinationBucket(getBucket()).destinationKey(targetObjectName));
  }

  public boolean directoryExists() {
    return itemExists(ExistsType.FOLDER);
  }

  public boolean fileExists() {
    return itemExists(ExistsType.FILE);
  }

  public boolean itemExists(ExistsType existsType) {
    // For FILE and BOTH a HEAD on the exact key is tried first, and a hit also refreshes
    // cachedInfo; NoSuchKeyException only means no object has this exact key.
    if (existsType != ExistsType.FOLDER) {
      try {
        head();
        return true;
      } catch (NoSuchKeyException e) {
        // not a file
      }
    }
    // FILE ends here as false; FOLDER and BOTH request at most one key under the folder prefix, so
    // any object below it counts, e.g. key "a/b/c.txt" makes "a/b" a folder.
    return existsType != ExistsType.FILE
        && !getClient().listObjectsV2(b -> b.bucket(getBucket()).prefix(folderPrefix()).maxKeys(1)).contents().isEmpty();
  }

  private S3ListItem head() {
    cachedInfo = S3ListItem.fromHeadObjectResponse(object, getClient().headObject(b -> b.bucket(getBucket()).key(object)));
    return cachedInfo;
  }

  private String folderPrefix() {
    // An empty key stays empty so the whole bucket is covered; "x/" stays "x/" and "x" becomes
    // "x/".
    return object.isEmpty() || object.endsWith("/") ? object : object + "/";
  }

  public boolean exists() {
    return itemExists(ExistsType.BOTH);
  }

  public long getLength() {
    // A missing key makes head throw NoSuchKeyException rather than return a length.
    return (cachedInfo == null ? head() : cachedInfo).getSize();
  }

  public long getLastModified() {
    return (cachedInfo == null ? head() : cachedInfo).getLastModified();
  }

  public List<S3ListItem> listDirectory() {
    List<S3ListItem> items = new ArrayList<>();
    // With the "/" delimiter each page yields direct subfolders as common prefixes and direct
    // objects as contents; every page is read, folders added before files within each page.
    for (var page : list("/")) {
      page.commonPrefixes().forEach(prefix -> items.add(S3ListItem.fromFolder(prefix.prefix())));
      page.contents().forEach(summary -> items.add(S3ListItem.fromObjectSummary(summary)));
    }
    return items;
  }

  public List<S3ListItem> listContents() {
    // Only objects directly in the folder; subfolders are grouped out by the delimiter and
    // dropped.
    return list("/").contents().stream().map(S3ListItem::fromObjectSummary).toList();
  }

  public List<S3ListItem> listContentsRecursive() {
    // A null delimiter lists every object at any depth under the prefix.
    return list(null).contents().stream().map(S3ListItem::fromObjectSummary).toList();
  }

  private ListObjectsV2Iterable list(String delimiter) {
    return getClient().listObjectsV2Paginator(b -> b.bucket(getBucket()).prefix(folderPrefix()).delimiter(delimiter));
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
