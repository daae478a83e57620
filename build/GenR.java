/*
 * Generates R.java sources for Android library packages in two passes. The first pass reads each
 * unpacked AAR's manifest package and R.txt, and pools the non-styleable int names of all AARs by
 * type. Those sorted sets are then numbered into one shared id table. The second pass works
 * package by package: it rebuilds each styleable array from its index entries, writes each field
 * once and emits one R class with a nested class per type.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes an R class for each unpacked AAR from the R.txt inside it (its values are placeholders).
 * Each (type, name) gets one id with high byte 0x7e, so ids are valid tag keys and do not clash with the app's 0x7f ids;
 * names are numbered in sorted order, so styleable arrays stay sorted. android_* styleable entries get the platform attr id.
 * Usage: java -cp android.jar GenR.java <unpacked-aar-dir>... -out <src-dir>
 */
public class GenR {
    public static void main(String[] args) throws Exception {
        List<Path> aars = new ArrayList<>();
        Path out = null;
        for (int i = 0; i < args.length; i++) {
            // -out takes the next argument as the output root, and a repeated -out keeps the last
            // one; every other argument is an AAR directory.
            if (args[i].equals("-out")) out = Paths.get(args[++i]); else aars.add(Paths.get(args[i]));
        }
        Pattern pkgP = Pattern.compile("package=\"([^\"]+)\"");
        Map<String, TreeSet<String>> names = new TreeMap<>();
        // Keyed by package in order of first appearance, so AARs that share a package merge their
        // lines into one R class.
        Map<String, List<String[]>> rtxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            Path r = aar.resolve("R.txt"), m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(r) || !Files.exists(m)) continue;
            Matcher pm = pkgP.matcher(Files.readString(m));
            if (!pm.find()) continue;
            List<String[]> lines = new ArrayList<>();
            for (String l : Files.readAllLines(r)) {
                // Splitting into at most four fields keeps a value like "{ 0x1, 0x2 }" whole in
                // f[3]; lines with fewer fields are dropped.
                String[] f = l.trim().split(" ", 4);
                if (f.length < 4) continue;
                lines.add(f);
                // Styleable ints are array indexes rather than ids, and int[] lines are arrays, so
                // only the other int lines get numbered.
                if (f[0].equals("int") && !f[1].equals("styleable")) names.computeIfAbsent(f[1], k -> new TreeSet<>()).add(f[2]);
            }
            rtxt.computeIfAbsent(pm.group(1), k -> new ArrayList<>()).addAll(lines);
        }
        Map<String, Integer> ids = new HashMap<>();
        int type = 1;
        for (Map.Entry<String, TreeSet<String>> e : names.entrySet()) {
            int n = 0;
            // Types are numbered from 1 in sorted order into bits 16-23, and names from 0 into the
            // low bits: if attr is the second type, its third name gets 0x7e020002.
            for (String name : e.getValue()) ids.put(e.getKey() + "/" + name, 0x7e000000 | (type << 16) | n++);
            type++;
        }
        for (Map.Entry<String, List<String[]>> e : rtxt.entrySet()) {
            // attr names of each styleable index: "int styleable Foo_bar 3"
            Map<String, Map<Integer, String>> entries = new HashMap<>();
            Map<String, String> arrays = new LinkedHashMap<>();
            for (String[] f : e.getValue()) {
                if (f[1].equals("styleable") && f[0].equals("int[]")) arrays.put(f[2], f[3]);
            }
            for (String[] f : e.getValue()) {
                if (!f[1].equals("styleable") || !f[0].equals("int")) continue;
                for (String arr : arrays.keySet()) {
                    // A name can match several arrays by prefix. With arrays Foo and Foo_bar, the
                    // entry Foo_bar at index 0 and the entry Foo_bar_baz at index 0 both land in
                    // Foo. The shorter attr wins, so Foo's index 0 stays bar rather than bar_baz.
                    if (f[2].startsWith(arr + "_")) {
                        String attr = f[2].substring(arr.length() + 1);
                        Map<Integer, String> m = entries.computeIfAbsent(arr, k -> new HashMap<>());
                        String prev = m.get(Integer.parseInt(f[3].trim()));
                        if (prev == null || prev.length() > attr.length()) m.put(Integer.parseInt(f[3].trim()), attr);
                    }
                }
            }
            Map<String, StringBuilder> classes = new TreeMap<>();
            Set<String> seen = new HashSet<>();
            for (String[] f : e.getValue()) {
                // Only the first line for each type and name is written, so merged AARs do not
                // declare a field twice.
                if (!seen.add(f[1] + "/" + f[2])) continue;
                StringBuilder sb = classes.computeIfAbsent(f[1], k -> new StringBuilder());
                if (f[0].equals("int[]")) {
                    // Counts the placeholder values: "{ }" gives 0 and "{ 0x1, 0x2 }" gives 2.
                    // Each value is then replaced by attrId for its index, and an index without an
                    // entry becomes 0.
                    int count = f[3].replaceAll("[{} ]", "").isEmpty() ? 0 : f[3].split(",").length;
                    Map<Integer, String> m = entries.getOrDefault(f[2], Map.of());
                    StringBuilder vals = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        String attr = m.get(i);
                        vals.append(i > 0 ? ", " : "").append(attrId(attr, ids));
                    }
                    sb.append("    public static int[] ").append(f[2]).append(" = { ").append(vals).append(" };\n");
                } else if (f[1].equals("styleable")) {
                    sb.append("    public static int ").append(f[2]).append(" = ").append(f[3].trim()).append(";\n");
                } else {
                    sb.append("    public static int ").append(f[2]).append(" = 0x")
                      .append(Integer.toHexString(ids.get(f[1] + "/" + f[2]))).append(";\n");
                }
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
                src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            }
            src.append("}\n");
            Path dir = out.resolve(e.getKey().replace('.', '/'));
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("R.java"), src);
        }
    }

    /**
     * Returns a hex literal or "0". For android_textColor it reads the field textColor of
     * android.R$attr from the classpath, and any failure there gives "0". Other names use the
     * shared id table, which spans the attrs of every AAR.
     */
    static String attrId(String attr, Map<String, Integer> ids) {
        if (attr == null) return "0";
        if (attr.startsWith("android_")) {
            try {
                return "0x" + Integer.toHexString(Class.forName("android.R$attr").getField(attr.substring(8)).getInt(null));
            } catch (Exception ex) {
                return "0";
            }
        }
        Integer id = ids.get("attr/" + attr);
        return id == null ? "0" : "0x" + Integer.toHexString(id);
    }
}
