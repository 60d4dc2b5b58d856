/*
 * Part of the backend stand-in (see Server): its state, a set of tables of JSON rows. The tables start
 * from the plain data files in stubs/data (<table>.json, a JSON array each; -Dstandin.data names another
 * folder). With -Dstandin.state=FILE the whole state is kept in FILE and read back on the next start.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class Db {
    private static JSONObject tables = new JSONObject();

    private Db() {
    }

    /** Loads the saved state when there is one, else the seed files. */
    static synchronized void load() throws IOException {
        tables = new JSONObject();
        String state = System.getProperty("standin.state");
        if (state != null && !state.isEmpty() && new File(state).isFile()) {
            tables = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(new File(state).toPath()),
                    StandardCharsets.UTF_8));
            return;
        }
        File[] seeds = new File(System.getProperty("standin.data", "stubs/data")).listFiles();
        if (seeds == null) {
            return;
        }
        for (File seed : seeds) {
            if (seed.getName().endsWith(".json")) {
                tables.put(seed.getName().replace(".json", ""),
                        JSONValue.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
            }
        }
    }

    /** Back to the seed files, for a test that wants a fresh server. */
    public static synchronized void reset() throws IOException {
        String state = System.getProperty("standin.state");
        if (state != null && !state.isEmpty()) {
            new File(state).delete();
        }
        load();
    }

    static synchronized void save() throws IOException {
        String state = System.getProperty("standin.state");
        if (state != null && !state.isEmpty()) {
            Files.write(new File(state).toPath(), tables.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The rows of a table, created empty on first use; changes to the list are the table's. */
    @SuppressWarnings("unchecked")
    public static synchronized List<JSONObject> table(String name) {
        JSONArray rows = (JSONArray) tables.get(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals the value, or null. */
    public static synchronized JSONObject find(String table, String field, String value) {
        for (JSONObject row : table(table)) {
            if (value.equals(String.valueOf(row.get(field)))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field equals the value. */
    public static synchronized List<JSONObject> all(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (value.equals(String.valueOf(row.get(field)))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A new row id for the table: one more than the largest numeric value of the field. */
    public static synchronized String nextId(String table, String field) {
        long max = 0;
        for (JSONObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(row.get(field))));
            } catch (NumberFormatException e) {
                // a non-numeric id takes no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** A row's field as text, "" when the row or the field is missing. */
    public static String text(JSONObject row, String field) {
        Object value = row == null ? null : row.get(field);
        return value == null ? "" : value.toString();
    }

    /** A whole number from a form field or a column, 0 when it is none. */
    public static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
