/*
 * Runs each S3Facade operation against an in-memory S3Proxy server that the AWS SDK reaches
 * through system properties. The @BeforeAll method must run before any facade is built, so every
 * test's client sees the proxy's endpoint and credentials. All tests share one transient store
 * that is never cleared, so each test writes distinct keys. The put helper writes a string under a
 * key. The exists and keys helpers reduce results to plain lists for one-line assertions.
 */
package com.cyririx.resource.s3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.gaul.s3proxy.BlobStores;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;

class S3FacadeTest {

  @BeforeAll
  static void startS3Proxy() throws Exception {
    var store = BlobStores.create("transient", new Properties());
    store.createContainer("Stub");
    // Port 0 lets the system choose a free port, and getPort then reports the one actually bound.
    var proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "testkey", "testsecret").build();
    proxy.start();
    Map.of("aws.endpointUrl", "http://127.0.0.1:" + proxy.getPort(), "aws.region", "us-east-1",
        "aws.accessKeyId", "testkey", "aws.secretAccessKey", "testsecret").forEach(System::setProperty);
  }

  static S3Facade put(String key, String content) {
    S3Facade facade = new S3Facade(key);
    // Passes the character count as the byte length, which matches only for single-byte text such
    // as the ASCII strings used here.
    facade.putInputStream(new ByteArrayInputStream(content.getBytes()), content.length());
    return facade;
  }

  @Test
  void outputStreamStoresOnClose() throws Exception {
    S3Facade facade = new S3Facade("stream");
    try (var out = facade.getOutputStream()) {
      out.write("out".getBytes());
    }
    // The read follows the try block, so it checks data that is readable once close has run.
    assertEquals("out", new String(facade.getInputStream().readAllBytes()));
  }

  @Test
  void putFileThenDownloadFile(@TempDir Path dir) throws Exception {
    S3Facade facade = new S3Facade("file");
    facade.putFile(Files.writeString(dir.resolve("up"), "file").toFile());
    facade.downloadFile(dir.resolve("down").toFile());
    assertEquals("file", Files.readString(dir.resolve("down")));
  }

  @Test
  void s3CopyTo() throws Exception {
    put("source", "copy").s3CopyTo("target");
    assertEquals("copy", new String(new S3Facade("target").getInputStream().readAllBytes()));
  }

  @Test
  void deletedObjectCannotBeRead() {
    S3Facade facade = put("delete", "x");
    assertEquals(1, facade.getLength());
    facade.delete();
    // After delete, reading the content and asking for the length both surface the SDK's
    // NoSuchKeyException rather than returning empty values.
    assertThrows(NoSuchKeyException.class, facade::getInputStream);
    assertThrows(NoSuchKeyException.class, facade::getLength);
  }

  static List<Boolean> exists(String key) {
    S3Facade facade = new S3Facade(key);
    return List.of(facade.exists(), facade.fileExists(), facade.directoryExists());
  }

  @Test
  void existsOnObjectFolderAndMissingKey() {
    put("dir/object", "x");
    // Each triple is exists, fileExists, directoryExists; "dir" counts as a directory only because
    // an object lies under "dir/".
    assertEquals(List.of(true, true, false), exists("dir/object"));
    assertEquals(List.of(true, false, true), exists("dir"));
    assertEquals(List.of(false, false, false), exists("missing"));
  }

  @Test
  void lengthAndTimeFollowEachWrite() {
    S3Facade facade = put("size", "12345");
    assertEquals(5, facade.getLength());
    // Allows 5000 ms between the local clock and the stored modification time.
    assertEquals(System.currentTimeMillis(), facade.getLastModified(), 5000);
    facade.putInputStream(new ByteArrayInputStream(new byte[2]), 2);
    assertEquals(2, facade.getLength());
  }

  static List<String> keys(List<S3ListItem> items) {
    return items.stream().map(S3ListItem::getKey).toList();
  }

  @Test
  void listings() {
    // "treeside" starts with "tree" but not "tree/", so none of the listings below may include it.
    List.of("tree/a", "tree/sub/b", "tree/sub/deep/c", "treeside").forEach(key -> put(key, key));
    S3Facade tree = new S3Facade("tree");
    assertEquals(List.of("tree/a", "tree/sub/b", "tree/sub/deep/c"), keys(tree.listContentsRecursive()));
    assertEquals(List.of("tree/a"), keys(tree.listContents()));
    // Each object's content equals its key, so "tree/a" holds 6 bytes.
    assertEquals(6, tree.listContents().get(0).getSize());
    // The subfolder prefix, with its trailing slash, comes before the direct object.
    assertEquals(List.of("tree/sub/", "tree/a"), keys(tree.listDirectory()));
    // A prefix with no objects yields an empty list rather than an exception.
    assertEquals(List.of(), new S3Facade("tree/empty").listDirectory());
  }
}
