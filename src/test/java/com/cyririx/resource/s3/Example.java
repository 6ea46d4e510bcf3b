/*
 * Uploads the file named by the first argument under the key in the second, prints the object's
 * existence, length and time, and lists keys under its parent prefix. Then it server-side copies
 * to key plus ".copy", reads that copy, and downloads the original to a temporary file. The two
 * deletes come last, after every read.
 */
package com.cyririx.resource.s3;

import java.io.File;

/** The README's example: Example FILE KEY. */
public class Example {

  public static void main(String[] args) throws Exception {
    S3Facade facade = new S3Facade(args[1]);
    facade.putFile(new File(args[0]));
    System.out.println("exists " + facade.exists() + ", length " + facade.getLength() + ", time " + facade.getLastModified());
    // Without a '/', lastIndexOf returns -1, so max keeps the end index at zero instead of making
    // substring throw; "a/b/c" gives "a/b".
    new S3Facade(args[1].substring(0, Math.max(0, args[1].lastIndexOf('/')))).listDirectory()
        .forEach(item -> System.out.println("listed " + item.getKey()));
    S3Facade copy = new S3Facade(args[1] + ".copy");
    facade.s3CopyTo(copy.getObject());
    System.out.println("copy " + new String(copy.getInputStream().readAllBytes()));
    File downloaded = File.createTempFile("download", null);
    facade.downloadFile(downloaded);
    System.out.println("downloaded " + downloaded.length());
    facade.delete();
    copy.delete();
    System.out.println("exists " + facade.exists() + " " + copy.exists());
  }
}
