package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP request: set the method and properties first, then open the streams.
 */
public interface HttpConnection
{
	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public OutputStream openOutputStream() throws IOException;

	public InputStream openInputStream() throws IOException;

	public int getResponseCode() throws IOException;

	public String getResponseMessage() throws IOException;

	public String getType();

	/**
	 * Returns -1 when the length is unknown.
	 */
	public int getLength();

	public void close() throws IOException;
}
