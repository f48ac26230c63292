package okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Only close declares a checked exception; W and c declare none.
 */
public interface q extends Closeable {
    long W(Buffer target, long count);

    Timeout c();

    @Override
    void close() throws IOException;
}
