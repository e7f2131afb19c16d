/*
 * Stand-in for Aliyun OSS (the object store the app's updates come from, not reachable here), on
 * this machine: the files of one folder, listed as OSS lists a bucket and served file by file, for
 * the served oss-android-sdk to read. Reached as http://localhost:port, which the SDK treats as a
 * custom domain bound to the bucket, so requests carry the object key alone; the app's two buckets
 * share the folder and the app tells their files apart by name (.apk, .bin).
 */
package com.obneno.ring.bizzaroplus.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OssServer extends LocalServer {
    private final File root;

    public OssServer(File root) throws IOException {
        this.root = root;
    }

    /** The endpoint to put in the app's oss_end_point setting. */
    @Override
    public String url() {
        return super.url().replace("127.0.0.1", "localhost").replaceAll("/$", "");
    }

    /** Puts a file with this content into the folder under key. */
    public void put(String key, byte[] content) throws IOException {
        File file = new File(root, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        File folder = root;
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        if (key.isEmpty()) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>")
                    .append(root.getName()).append("</Name><Prefix></Prefix><Marker></Marker><MaxKeys>100</MaxKeys>"
                            + "<Delimiter></Delimiter><IsTruncated>false</IsTruncated>");
            for (File file : files(folder)) {
                String name = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                xml.append("<Contents><Key>").append(name).append("</Key><LastModified>2026-01-01T00:00:00.000Z</LastModified>")
                        .append("<ETag>\"").append(Integer.toHexString(name.hashCode())).append("\"</ETag><Type>Normal</Type><Size>")
                        .append(file.length()).append("</Size><StorageClass>Standard</StorageClass>")
                        .append("<Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
            }
            reply(exchange, 200, "application/xml", xml.append("</ListBucketResult>").toString());
        } else if (new File(folder, key).isFile()) {
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(folder, key).toPath()));
        } else {
            reply(exchange, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>");
        }
    }

    private static List<File> files(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) files.addAll(files(child));
                else files.add(child);
            }
        }
        return files;
    }
}
