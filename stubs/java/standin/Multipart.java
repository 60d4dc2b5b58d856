/* Part of the backend stand-in (see Server): reads a multipart/form-data body into a Request. */
package standin;

import java.nio.charset.StandardCharsets;

final class Multipart {
    private Multipart() {
    }

    static void parse(byte[] body, String contentType, Server.Request into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            int next = text.indexOf(boundary, start);
            if (next < 0 || text.startsWith("--", start)) {
                break;
            }
            String part = text.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                String name = field(head, "name=\"");
                if (head.contains("filename=\"")) {
                    into.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    into.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String field(String head, String key) {
        int i = head.indexOf(key) + key.length();
        return head.substring(i, head.indexOf('"', i));
    }
}
