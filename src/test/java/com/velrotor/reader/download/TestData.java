/*
 * Copies the publication files from the stubs/content directory, taken relative to the working
 * directory, into a given directory and replaces one text in one of the copied files. Files.walk
 * lists each directory before its contents, so target directories exist before files are copied
 * into them. REPLACE_EXISTING lets the same target be filled again. If the text is absent, an
 * AssertionError is thrown rather than handing back unchanged data. String.replace replaces every
 * occurrence, and the target directory is returned.
 */
package com.velrotor.reader.download;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** A copy of the content server's publication set with one text replaced in one of its files. */
public final class TestData {

    private TestData() {
    }

    public static File copyWith(File into, String file, String text, String replacement) throws Exception {
        Path source = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // The cast lets a for-each loop use the stream, so IOException from the copy
            // propagates instead of being wrapped inside a lambda.
            for (Path each : (Iterable<Path>) files::iterator) {
                Path target = into.toPath().resolve(source.relativize(each).toString());
                if (Files.isDirectory(each)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(each, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path changed = into.toPath().resolve(file);
        String content = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
        if (!content.contains(text)) {
            throw new AssertionError(file + " has no " + text);
        }
        Files.write(changed, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        return into;
    }
}
