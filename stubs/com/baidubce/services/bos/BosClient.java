// Stand-in for the BOS (object storage) client: putObject stores the file under a local folder,
// <folder>/<bucket>/<key>, where the folder is the system property dorlavex.bos.dir (default:
// dorlavex-bos in the machine's temp dir). Like the real store it throws when the upload fails.
package com.baidubce.services.bos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class BosClient {
    private final BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    private static Path storeDir() {
        return Paths.get(System.getProperty("dorlavex.bos.dir",
                new File(System.getProperty("java.io.tmpdir"), "dorlavex-bos").getPath()));
    }

    public void putObject(String bucketName, String key, File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("no such file: " + file);
        }
        // the key's leading slashes would make it an absolute path
        Path target = storeDir().resolve(bucketName).resolve(key.replaceFirst("^/+", ""));
        try {
            Files.createDirectories(target.getParent());
            Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
