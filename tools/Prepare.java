// Build step run by Maven in generate-sources (java tools/Prepare.java <basedir> <target> <aapt> <framework-res.apk>).
// Unpacks the AAR and APKLIB libraries that Maven copied to target/libs and runs aapt once,
// so that R.java and the resource apk that Robolectric reads agree on every id.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Spreads each .aar or .apklib under target/libs/main and then target/libs/test, in sorted order,
 * over the build: jar classes into classes or test-classes, src/ Java files into
 * generated-sources/apklib, and, for main libraries, res/ files into libs/res/<library>/res. Main
 * libraries with resources and a manifest package join the single aapt call, which writes R.java
 * under generated-sources/r and aapt/resources.ap_.
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path gen = target.resolve("generated-sources/r"), apklibSrc = target.resolve("generated-sources/apklib");
        Path libRes = target.resolve("libs/res");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (String kind : new String[]{"main", "test"}) {
            Path dir = target.resolve("libs/" + kind);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            List<Path> libs = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) { ds.forEach(libs::add); }
            // A directory stream has no set order, so sorting keeps the -S folders and package
            // list the same from run to run.
            Collections.sort(libs);
            for (Path lib : libs) {
                String name = lib.getFileName().toString();
                if (!name.endsWith(".aar") && !name.endsWith(".apklib")) continue;
                Path resOut = libRes.resolve(name);
                boolean hasRes = false;
                String manifest = null;
                try (ZipFile zip = new ZipFile(lib.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.isDirectory()) continue;
                        String n = e.getName();
                        // Library jars are unpacked into the class output folder, beside the
                        // compiled classes.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unzip(zip.getInputStream(e), classes);
                        } else if (n.startsWith("src/") && n.endsWith(".java")) {
                            // Drops the four-character src/ prefix: src/com/a/B.java becomes
                            // generated-sources/apklib/com/a/B.java.
                            copy(zip.getInputStream(e), apklibSrc.resolve(n.substring(4)));
                        } else if (kind.equals("main") && n.startsWith("res/")) {
                            copy(zip.getInputStream(e), resOut.resolve(n));
                            hasRes = true;
                        } else if (n.equals("AndroidManifest.xml")) {
                            manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        }
                    }
                }
                // Test libraries never set hasRes, so only main libraries reach aapt, through the
                // res child of their copied folder.
                if (hasRes && manifest != null) {
                    // Takes the first package attribute; without one, the copied resources stay
                    // unused.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        resDirs.add(resOut.resolve("res").toString());
                        packages.add(m.group(1));
                    }
                }
            }
        }
        Files.createDirectories(gen);
        Files.createDirectories(target.resolve("aapt"));
        // With -m, aapt writes R.java into package folders under -J; --auto-add-overlay admits
        // resources found only in library folders.
        List<String> cmd = new ArrayList<>(List.of(args[2], "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[3],
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // aapt also writes an R.java for each library package with the same ids; packages a.b and
        // c.d give a.b:c.d.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("aapt/resources.ap_").toString()));
        // aapt's messages go to the build console; a nonzero exit fails this step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static void unzip(InputStream in, Path out) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            // Only .class entries are kept; copy reads z to the end of the current entry, then
            // getNextEntry moves on.
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                copy(z, out.resolve(e.getName()));
            }
        }
    }

    static void copy(InputStream in, Path out) throws IOException {
        // Creates missing folders and overwrites earlier output, so the step can rerun over an
        // existing target.
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
}
