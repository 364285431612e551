import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Run by exec-maven-plugin in generate-sources as: java tools/AarPrep.java key=value ...
 * Maven resolves AARs but puts none on a class path, and Debian's aapt is aapt1 (Android 10). This:
 *  1. unpacks each AAR in aars= (main) / testAars= (test only): classes.jar + libs/*.jar go into
 *     classes= / testClasses= (already on Maven's class paths); res/ goes to work=/NAME/res, rewritten
 *     into what aapt1 accepts;
 *  2. links everything with one aapt run: R.java for the app package and the resource apk (apk=);
 *  3. writes an R.java per library package from that AAR's R.txt, with the app's final ids;
 *  4. copies src= (src/main/java) to srcOut=, less the files listed in leftOut= (left-out.txt: one path
 *     under src/main/java a line, or a folder ending in /; '#' starts a comment), for kotlinc and javac.
 * Generated sources are only rewritten when their text changes.
 */
public class AarPrep {
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
      "<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?=$|-)");
  static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");
  static final Pattern NOISE = Pattern.compile(
      "entry count inconsistent|is beyond type entryCount|is larger than entry count|Package not found for resource #01");

  static final class Lib { Path res; String pkg; List<String> rtxt; }

  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    for (String s : argv) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path work = Paths.get(a.get("work")), gen = Paths.get(a.get("gen"));
    if (a.containsKey("srcOut")) copySources(Paths.get(a.get("src")), Paths.get(a.get("leftOut")), Paths.get(a.get("srcOut")));
    String aapt = a.getOrDefault("aapt", "aapt");
    int maxApi = Integer.parseInt(a.getOrDefault("maxApi", "1000")); // drop res dirs qualified -vN above this
    // skipRes=x,y: AARs whose path contains x or y give classes and an R but no resources
    List<String> skipRes = a.getOrDefault("skipRes", "").isBlank() ? List.of() : List.of(a.get("skipRes").split(","));
    List<Lib> libs = new ArrayList<>();
    for (Path aar : list(a.get("aars"))) {
      boolean noRes = skipRes.stream().anyMatch(s -> aar.toString().contains(s));
      libs.add(unpack(aar, work, Paths.get(a.get("classes")), noRes ? -1 : maxApi));
    }
    for (Path aar : list(a.get("testAars"))) unpack(aar, work, Paths.get(a.get("testClasses")), -1);
    expandMacros(libs);

    // aapt1: the first -S wins, later ones are overlays (--auto-add-overlay adds what only they define)
    Path out = work.resolve("aapt-out");
    deleteTree(out);
    Files.createDirectories(out);
    Files.createDirectories(Paths.get(a.get("apk")).toAbsolutePath().getParent());
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", a.get("manifest"), "-I", a.get("framework"), "-J", out.toString(),
        "--output-text-symbols", out.toString(), "-F", a.get("apk")));
    if (a.containsKey("androidAll")) { cmd.add("-I"); cmd.add(newerFramework(aapt, a.get("framework"), a.get("androidAll"), work).toString()); }
    if (Files.isDirectory(Paths.get(a.get("res")))) { cmd.add("-S"); cmd.add(a.get("res")); }
    for (Lib l : libs) if (l.res != null) { cmd.add("-S"); cmd.add(l.res.toString()); }
    if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    for (String line : new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"))
      if (!line.isBlank() && !NOISE.matcher(line).find()) System.out.println(line); // noise: see newerFramework
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed: " + String.join(" ", cmd));

    Map<String, String[]> syms = new HashMap<>(); // "type name" -> {java type, value} from the app's R.txt
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) syms.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
    }
    Set<Path> keep = new HashSet<>();
    try (var w = Files.walk(out)) {
      for (Path r : (Iterable<Path>) w.filter(x -> x.getFileName().toString().equals("R.java"))::iterator) {
        Path dst = gen.resolve(out.relativize(r));
        writeIfChanged(dst, Files.readString(r));
        keep.add(dst);
      }
    }
    String appPkg = pkgOf(Files.readString(Paths.get(a.get("manifest"))));
    Map<String, Set<String>> byPkg = new TreeMap<>();
    for (Lib l : libs)
      if (l.rtxt != null && l.pkg != null && !l.pkg.equals(appPkg))
        byPkg.computeIfAbsent(l.pkg, k -> new LinkedHashSet<>()).addAll(l.rtxt);
    int missing = 0;
    for (var e : byPkg.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      for (String key : e.getValue()) {
        String[] v = syms.get(key), tn = key.split(" ");
        if (v == null) { missing++; continue; } // symbol of an older version of a dependency
        types.computeIfAbsent(tn[0], k -> new StringBuilder()).append("    public static final ").append(v[0])
            .append(' ').append(tn[1]).append(" = ").append(v[1]).append(";\n");
      }
      StringBuilder src = new StringBuilder("/* generated by tools/AarPrep.java */\npackage ").append(e.getKey())
          .append(";\n\npublic final class R {\n");
      for (var t : types.entrySet())
        src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
      Path dst = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      writeIfChanged(dst, src.append("}\n").toString());
      keep.add(dst);
    }
    try (var w = Files.walk(gen)) { // R.java of packages that are gone
      for (Path r : (Iterable<Path>) w.filter(x -> x.toString().endsWith(".java"))::iterator)
        if (!keep.contains(r)) Files.delete(r);
    }
    System.out.println("[AarPrep] " + libs.size() + " AARs, R for " + appPkg + " + " + byPkg.size()
        + " library packages; " + missing + " R.txt symbols of older dependency versions skipped");
  }

  /**
   * Debian's framework-res.apk is API 29; AARs use newer framework names (android:lStar in core >= 1.7,
   * @android:color/system_* in material's values-v31, ...). Build a second "android" package (aapt -x)
   * declaring only the names framework-res lacks, with the public ids of android-all's android.R classes,
   * and give it to aapt as another -I. Values are placeholders: only ids end up in the app, and Robolectric
   * supplies the real framework. libandroidfw warns that this package is larger than the first: harmless.
   */
  static Path newerFramework(String aapt, String framework, String androidAll, Path work) throws Exception {
    Path dir = work.resolve("android-newer"), apk = dir.resolve("android-newer.apk");
    if (Files.exists(apk)) return apk;
    Set<String> have = new HashSet<>();
    Process dump = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    for (String l : new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
      int i = l.indexOf(" android:");
      if (l.contains("spec resource") && i > 0) have.add(l.substring(i + 9, l.lastIndexOf(':')));
    }
    if (dump.waitFor() != 0 || have.isEmpty()) throw new RuntimeException("aapt dump resources " + framework + " failed");
    Map<String, String> placeholder = new LinkedHashMap<>();
    placeholder.put("attr", null); placeholder.put("color", "#00000000"); placeholder.put("dimen", "0dp");
    placeholder.put("string", ""); placeholder.put("integer", "0"); placeholder.put("bool", "false");
    StringBuilder xml = new StringBuilder("<resources>\n");
    try (var cl = new java.net.URLClassLoader(new java.net.URL[] {Paths.get(androidAll).toUri().toURL()}, null)) {
      for (var t : placeholder.entrySet()) {
        List<Field> fields = new ArrayList<>();
        Map<Integer, Integer> typeIds = new HashMap<>();
        for (Field f : cl.loadClass("android.R$" + t.getKey()).getFields())
          if (f.getType() == int.class) { fields.add(f); typeIds.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum); }
        int typeId = Collections.max(typeIds.entrySet(), Map.Entry.comparingByValue()).getKey();
        for (Field f : fields) {
          int id = f.getInt(null); // ids under another type id (staged in newer releases) can't be said in aapt1
          if (((id >> 16) & 0xff) != typeId || have.contains(t.getKey() + "/" + f.getName())) continue;
          xml.append(t.getValue() == null
              ? "  <attr name=\"" + f.getName() + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"
              : "  <item type=\"" + t.getKey() + "\" name=\"" + f.getName() + "\">" + t.getValue() + "</item>\n");
          xml.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(f.getName())
              .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
        }
      }
    }
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/public.xml"), xml.append("</resources>\n").toString());
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    Process p = new ProcessBuilder(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()).inheritIO().start();
    if (p.waitFor() != 0) throw new RuntimeException("aapt could not build " + apk);
    return apk;
  }

  /** Mirrors src into out less the left-out files; only changed files are rewritten, stale ones removed. */
  static void copySources(Path src, Path leftOut, Path out) throws IOException {
    List<String> skip = new ArrayList<>();
    if (Files.exists(leftOut))
      for (String line : Files.readAllLines(leftOut)) {
        String s = line.replaceAll("#.*", "").trim();
        if (!s.isEmpty()) skip.add(s.startsWith("src/main/java/") ? s.substring(14) : s);
      }
    Set<Path> keep = new HashSet<>();
    int left = 0;
    try (var w = Files.walk(src)) {
      for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator) {
        String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
        if (skip.stream().anyMatch(s -> s.endsWith("/") ? rel.startsWith(s) : rel.equals(s))) { left++; continue; }
        Path dst = out.resolve(rel);
        keep.add(dst);
        byte[] b = Files.readAllBytes(f);
        if (Files.exists(dst) && Arrays.equals(Files.readAllBytes(dst), b)) continue;
        Files.createDirectories(dst.getParent());
        Files.write(dst, b);
      }
    }
    if (Files.exists(out))
      try (var w = Files.walk(out)) {
        for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator) if (!keep.contains(f)) Files.delete(f);
      }
    System.out.println("[AarPrep] sources: " + keep.size() + " built, " + left + " left out (left-out.txt)");
  }

  static List<Path> list(String file) throws IOException {
    List<Path> out = new ArrayList<>();
    if (file == null || !Files.exists(Paths.get(file))) return out;
    for (String s : Files.readString(Paths.get(file)).trim().split(File.pathSeparator))
      if (s.endsWith(".aar")) out.add(Paths.get(s));
    return out;
  }

  /** maxApi < 0: classes, package and R.txt only. */
  static Lib unpack(Path aar, Path work, Path classesDir, int maxApi) throws IOException {
    Path dir = work.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
    deleteTree(dir.resolve("res"));
    Lib lib = new Lib();
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (InputStream in = z.getInputStream(e)) { extractJar(in, classesDir); }
        } else if (n.equals("AndroidManifest.xml")) {
          lib.pkg = pkgOf(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        } else if (n.equals("R.txt")) {
          List<String> keys = new ArrayList<>();
          for (String line : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) keys.add(f[1] + " " + f[2]);
          }
          lib.rtxt = keys.isEmpty() ? null : keys;
        } else if (maxApi >= 0 && n.startsWith("res/") && n.indexOf('/', 4) > 0) {
          String folder = n.substring(4, n.indexOf('/', 4));
          Matcher api = API_QUALIFIER.matcher(folder);
          if (api.find() && Integer.parseInt(api.group(1)) > maxApi) continue;
          Path dst = dir.resolve(n);
          Files.createDirectories(dst.getParent());
          byte[] b = z.getInputStream(e).readAllBytes();
          if (n.endsWith(".xml")) b = forAapt1(folder, new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
          Files.write(dst, b);
          lib.res = dir.resolve("res");
        }
      }
    }
    return lib;
  }

  /** What AAPT2 accepts and aapt1 rejects. */
  static String forAapt1(String folder, String s) {
    if (!folder.startsWith("values")) return s.replace("\"@id/", "\"@+id/"); // ids declared later in the file
    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");             // <id name=".."/>
    s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll(r -> "<attr name=\"" + (r.group(1) != null ? r.group(1) : r.group(2)) + "\"");
    return FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>"); // <dimen>30%</dimen>
  }

  /** AAPT2's <macro> (material >= 1.7): inline every @macro/x, drop the definitions. */
  static void expandMacros(List<Lib> libs) throws IOException {
    Map<String, String> macros = new HashMap<>();
    List<Path> files = new ArrayList<>();
    for (Lib l : libs) if (l.res != null) try (var w = Files.walk(l.res)) { w.filter(x -> x.toString().endsWith(".xml")).forEach(files::add); }
    for (Path f : files) {
      String s = Files.readString(f);
      if (!s.contains("<macro")) continue;
      for (Matcher m = MACRO_DEF.matcher(s); m.find(); ) macros.put(m.group(1), m.group(2).trim());
      Files.writeString(f, MACRO_DEF.matcher(s).replaceAll(""));
    }
    if (macros.isEmpty()) return;
    for (Path f : files) {
      String s = Files.readString(f), t = s;
      for (int i = 0; i < 5 && t.contains("@macro/"); i++)
        t = MACRO_REF.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      if (!t.equals(s)) Files.writeString(f, t);
    }
  }

  static void extractJar(InputStream in, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
          || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
      Path dst = dest.resolve(n).normalize();
      if (!dst.startsWith(dest)) continue;
      Files.createDirectories(dst.getParent());
      Files.copy(zin, dst, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static String pkgOf(String manifest) { Matcher m = PACKAGE.matcher(manifest); return m.find() ? m.group(1) : null; }

  static void writeIfChanged(Path p, String content) throws IOException {
    if (Files.exists(p) && Files.readString(p).equals(content)) return;
    Files.createDirectories(p.getParent());
    Files.writeString(p, content);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var w = Files.walk(p)) { for (Path x : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(x); }
  }
}
