// Stand-in for the core's client library, which can't be had.
package bb.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BB2Util {
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static byte[] zipObject(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            out.writeObject(obj);
        }
        return bytes.toByteArray();
    }

    public static Object unzipObject(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            return in.readObject();
        }
    }
}
