package okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Only close declares a checked exception; read and timeout declare none.
 */
public interface Source extends Closeable {
    long read(Buffer target, long count);

    Timeout timeout();

    @Override
    void close() throws IOException;
}
