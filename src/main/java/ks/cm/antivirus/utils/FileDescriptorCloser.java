/*
 * Closes a FileDescriptor by reading the static os field of libcore.io.Libcore and calling that
 * object's close(FileDescriptor) method reflectively. This releases the descriptor without a
 * stream wrapping it, and the caller cannot tell whether the close happened.
 */
package ks.cm.antivirus.utils;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileDescriptorCloser {
    // Closes the descriptor through libcore's Os via reflection; failures are ignored
    public static void closeFileDescriptor(FileDescriptor fd) {
        try {
            Class<?> c = Class.forName("libcore.io.Libcore");
            try {
                Field os = c.getDeclaredField("os");
                try {
                    os.setAccessible(true);
                    // The field is static, so the receiver is null; setAccessible above is what
                    // allows a non-public field to be read.
                    Object libcoreOs = os.get(null);
                    Class<?> osClass = libcoreOs.getClass();
                    try {
                        Method m = osClass.getMethod("close", FileDescriptor.class);
                        try {
                            m.invoke(libcoreOs, fd);
                        } catch (InvocationTargetException ex) {
                        }
                    } catch (NoSuchMethodException ex) {
                    }
                } catch (IllegalAccessException | IllegalArgumentException ex) {
                }
            } catch (NoSuchFieldException ex) {
            }
        } catch (ClassNotFoundException ex) {
        }
    }
}
