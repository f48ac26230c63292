package okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Only close declares a checked exception; W and c declare none.
 */
public interface q extends Closeable {
    long W(c_2 target, long count);

    r c();

    @Override
    void close() throws IOException;
}
