/*
 * Prepares the AAR dependencies for a build that runs aapt directly. Each archive under
 * target/aars is opened in sorted order, its classes.jar and libs jars are extracted into a class
 * output directory, and its res tree is copied out under target/aar-res. Every archive that
 * contributed resources adds one -S directory and its manifest package to the aapt command. main
 * then runs that command to write R sources and a packaged resource file. A non-zero aapt exit
 * prints the full command with its output and ends the JVM with status 1.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

// Unpacks target/aars/*.aar (classes and res) and generates R with aapt.
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        // The app's own manifest and res directory come first; each AAR's res directory is
        // appended after them as another -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", "src/main/res"));
        List<String> pkgs = new ArrayList<>();
        List<Path> aars;
        // Sorted so the -S order and the --extra-packages list come out the same on every run.
        try (var s = Files.list(Path.of("target/aars"))) { aars = s.sorted().toList(); }
        for (Path aar : aars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                String manifest = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                String pkg = m.find() ? m.group(1) : "";
                // Jars from androidx.test packages go to the test class output and all others to
                // the main one.
                Path classes = Path.of(pkg.startsWith("androidx.test") ? "target/test-classes" : "target/classes");
                // Each AAR gets its own directory named after the file without .aar, e.g.
                // foo-1.0.aar becomes target/aar-res/foo-1.0. Entries keep their res/ prefix,
                // hence res.resolve("res") below.
                Path res = Path.of("target/aar-res", aar.getFileName().toString().replace(".aar", ""));
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) unjar(z.getInputStream(e), classes);
                    else if (n.startsWith("res/") && !e.isDirectory()) {
                        hasRes = true;
                        Path f = res.resolve(n);
                        Files.createDirectories(f.getParent());
                        Files.copy(z.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Only archives that carried resource files reach aapt, so --extra-packages names
                // just those packages and aapt writes an R class for each of them.
                if (hasRes) { cmd.addAll(List.of("-S", res.resolve("res").toString())); pkgs.add(pkg); }
            }
        }
        // Packages are joined with colons, e.g. two AARs give a:b.
        if (!pkgs.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));
        Files.createDirectories(Path.of("target/generated-sources/r"));
        Files.createDirectories(Path.of("target/aapt"));
        cmd.addAll(List.of("-J", "target/generated-sources/r", "-F", "target/aapt/resources.ap_"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into stdout, so this one read drains both before waitFor.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) { System.err.println(String.join(" ", cmd) + "\n" + out); System.exit(1); }
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            Path f = dir.resolve(e.getName()).normalize();
            // Normalizing before the startsWith check skips any entry whose name resolves outside
            // dir, as well as directory entries; parent directories are created on demand instead.
            if (e.isDirectory() || !f.startsWith(dir)) continue;
            Files.createDirectories(f.getParent());
            // Copies only the current entry's bytes, because ZipInputStream reads up to the end of
            // the entry.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
