// The build's step between Maven and Debian's aapt, run by exec-maven-plugin from the project folder.
// Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied to
// target/aars (classes into target/classes) and target/test-aars (the test-only ones into
// target/test-classes), then links the app's resources with theirs into target/resources.ap_ and
// writes the R classes to target/generated-sources/aapt.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Aars {
    static final Path TARGET = Paths.get("target");
    /**
     * Passed to aapt as -I, so android: attributes and framework resources resolve during the
     * link.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // Their R classes are the hand-kept src/main/java/androidx/**/R$*.java.
    static final Set<String> HAND_KEPT = Set.of("androidx.recyclerview", "androidx.lifecycle.runtime", "androidx.browser");
    /** The ids that the hand-kept R classes hold: the resource table must give them the same. */
    static final String[][] PINS = {
            {"attr", "fastScrollEnabled", "0x7f0401ec"}, {"attr", "fastScrollHorizontalThumbDrawable", "0x7f0401ed"},
            {"attr", "fastScrollHorizontalTrackDrawable", "0x7f0401ee"}, {"attr", "fastScrollVerticalThumbDrawable", "0x7f0401ef"},
            {"attr", "fastScrollVerticalTrackDrawable", "0x7f0401f0"}, {"attr", "layoutManager", "0x7f04028e"},
            {"attr", "recyclerViewStyle", "0x7f0403e5"}, {"attr", "reverseLayout", "0x7f0403e6"},
            {"attr", "spanCount", "0x7f04042a"}, {"attr", "stackFromEnd", "0x7f040435"},
            {"dimen", "fastscroll_default_thickness", "0x7f070347"}, {"dimen", "fastscroll_margin", "0x7f070348"},
            {"dimen", "fastscroll_minimum_range", "0x7f070349"}, {"id", "view_tree_lifecycle_owner", "0x7f0a02ea"}};

    public static void main(String[] args) throws Exception {
        List<String> res = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Each AAR is unpacked into its own folder under target/aar, named after the file. Its
        // jars go to target/classes, and its package and res folder are collected for the link.
        for (Path aar : aars("aars")) {
            Path dir = unzip(aar, TARGET.resolve("aar").resolve(aar.getFileName().toString()));
            classes(dir, TARGET.resolve("classes"));
            // The package attribute of the AAR's manifest names the R class aapt must also write.
            // A manifest without one adds no package, but its resources are still linked.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (pkg.find() && !HAND_KEPT.contains(pkg.group(1))) {
                packages.add(pkg.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                // Rewritten in place, before either aapt pass reads it.
                fixValues(dir.resolve("res"));
                res.add(dir.resolve("res").toString());
            }
        }
        for (Path aar : aars("test-aars")) {
            // A test AAR that also sits in target/aars already had its classes unpacked to
            // target/classes, so only test-only ones go to target/test-classes. Resources of test
            // AARs are never linked.
            if (!Files.exists(TARGET.resolve("aars").resolve(aar.getFileName()))) {
                classes(unzip(aar, TARGET.resolve("aar").resolve(aar.getFileName().toString())), TARGET.resolve("test-classes"));
            }
        }
        // aapt 1 aborts ("First type is not attr!") unless attr is type 1, so pinning attr to type 4
        // pins every type, leaving type 1 empty; a first pass without pins lists the types.
        aapt(null, TARGET.resolve("aapt-first"), res, packages);
        // The first pass wrote target/aapt-first/R.txt. publicXml turns it into this public.xml,
        // and the second pass writes the real R sources and target/resources.ap_ under target.
        Path pins = TARGET.resolve("aapt-pins/values");
        Files.createDirectories(pins);
        Files.writeString(pins.resolve("public.xml"), publicXml(TARGET.resolve("aapt-first/R.txt")));
        // pins.getParent() is target/aapt-pins, because aapt takes a res folder holding values/,
        // not the values folder itself.
        aapt(pins.getParent(), TARGET, res, packages);
    }

    static List<Path> aars(String folder) throws IOException {
        // Files.list gives no fixed order, so sorting keeps the -S order and the package list the
        // same on every run. A missing folder throws NoSuchFileException.
        try (Stream<Path> files = Files.list(TARGET.resolve(folder))) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static Path unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Skips entries whose normalized path falls outside dir and directory entries,
                // since folders come from createDirectories. It also skips META-INF, so jar
                // manifests and signatures never reach the class folders.
                if (!out.startsWith(dir) || e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because the ZipInputStream reports end of stream
                // at the entry's end. REPLACE_EXISTING lets a later jar or AAR overwrite a file an
                // earlier one wrote.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Puts the contents of classes.jar and libs/*.jar on the given class folder. */
    static void classes(Path dir, Path into) throws IOException {
        // classes.jar comes first, then the libs jars, so a lib class overwrites one of the same
        // name. Listed jars that do not exist are skipped.
        List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                unzip(jar, into);
            }
        }
    }

    /** Debian's aapt 1 takes ids only as items, and its API 29 framework lacks android:lStar. */
    static void fixValues(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Only XML files directly inside a folder whose name starts with values (values,
            // values-v21 and so on) are touched. The list is collected before any file is written.
            for (Path f : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = Files.readString(f);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>. Every whole line
                // mentioning android:lStar is dropped together with its line break.
                String fixed = xml.replace("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(?m)^.*android:lStar.*\\R", "");
                // Unchanged files are left as they are.
                if (!fixed.equals(xml)) {
                    Files.writeString(f, fixed);
                }
            }
        }
    }

    /** Pins the ids of PINS and one entry of every other type, numbering those types from 2. */
    static String publicXml(Path rTxt) throws IOException {
        Map<String, String> firstOfType = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt lines read as int, type, name, id. Lines starting with int[] fail the first
            // test, and int styleable lines fail the second.
            String[] f = line.split(" ");
            // R.txt writes a style's dots as underscores: pin a style whose name has neither.
            if (f[0].equals("int") && !f[1].equals("styleable") && !(f[1].equals("style") && f[2].contains("_"))) {
                // putIfAbsent keeps the first name R.txt lists for each type, and the
                // LinkedHashMap keeps the types in file order, which decides their numbering.
                firstOfType.putIfAbsent(f[1], f[2]);
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        for (String[] pin : PINS) {
            xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>%n", pin[0], pin[1], pin[2]));
        }
        // Example: if R.txt lists anim, animator, attr, bool, color, dimen and drawable, attr and
        // dimen are skipped as pinned types. The rest get 0x7f02, 0x7f03, 0x7f05, 0x7f06 and
        // 0x7f08, because the loop steps over 4, 7 and 10, the type bytes PINS uses.
        int next = 2;
        for (Map.Entry<String, String> type : firstOfType.entrySet()) {
            if (Stream.of(PINS).noneMatch(pin -> pin[0].equals(type.getKey()))) {
                while (next == 4 || next == 7 || next == 10) {
                    next++;
                }
                // Pins entry 0000 of the type, which fixes that type's byte in the resource table.
                xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", type.getKey(), type.getValue(), next++));
            }
        }
        return xml.append("</resources>\n").toString();
    }

    static void aapt(Path pins, Path out, List<String> res, List<String> packages) throws Exception {
        Path java = out.resolve("generated-sources/aapt");
        Files.createDirectories(java);
        // -m makes package folders under -J, --auto-add-overlay lets the later -S folders add
        // resources that src/main/res lacks, and -f overwrites earlier output.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml"));
        // Only the second pass passes a pins folder; the first gets null and adds none.
        if (pins != null) {
            cmd.addAll(List.of("-S", pins.toString()));
        }
        cmd.addAll(List.of("-S", "src/main/res"));
        for (String r : res) {
            cmd.addAll(List.of("-S", r));
        }
        // --output-text-symbols writes R.txt into out, where main reads it back after the first
        // pass. --extra-packages has aapt write an R class for each library package as well as the
        // app's own.
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", java.toString(), "--output-text-symbols", out.toString(),
                "--extra-packages", String.join(":", packages), "-F", out.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to the build log. A non-zero exit stops the build with
        // the whole command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }
}
