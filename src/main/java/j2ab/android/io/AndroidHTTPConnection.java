/*
 * Adapts java.net.HttpURLConnection to the MIDP HttpConnection interface. The constructor opens
 * the connection without a proxy, enables input and disables caching; a malformed URL becomes
 * IllegalArgumentException and any other I/O failure a RuntimeException, each after being reported
 * to MainMenu.AddException. The request method and properties must be set before getResponseCode
 * or either stream is requested, because those calls connect. HttpURLConnection ignores connect()
 * once it is already connected, so calling these in any combination is allowed.
 */
package j2ab.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.microedition.io.HttpConnection;

import org.velnora.dsa01.MainMenu;

public class AndroidHTTPConnection implements HttpConnection {
	private HttpURLConnection httpConn;
	private URL url;
	private boolean connect;

	public AndroidHTTPConnection(String url) {
		try
		{
			this.url = new URL(url);
			httpConn = (HttpURLConnection) this.url.openConnection(Proxy.NO_PROXY);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			MainMenu.AddException(e);
			throw new IllegalArgumentException(e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			MainMenu.AddException(e);
			throw new RuntimeException(e);
		}

		httpConn.setDoInput(true);
		httpConn.setUseCaches(false);
		connect = false;
	}
	public int getResponseCode() throws IOException 
	{
		if (!connect)
			httpConn.connect();
		return httpConn.getResponseCode();
	}

	public String getResponseMessage() throws IOException 
	{
		return httpConn.getResponseMessage() ;
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		httpConn.setRequestMethod(method);
		//output iff POST
		httpConn.setDoOutput(method.equals("POST"));
	}

	@Override
	public void setRequestProperty(String key, String value) throws IOException {
		httpConn.setRequestProperty(key, value);
		
		// A numeric Content-Length also switches the body to fixed-length streaming instead of
		// buffering it; a non-numeric value leaves the header set but the mode unchanged.
		if ("content-length".equalsIgnoreCase(key))
		{
			try
			{
				int contentLength = Integer.parseInt(value);
				httpConn.setFixedLengthStreamingMode(contentLength);
			}
			catch (NumberFormatException e)
			{
				
			}
		}
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (!connect)
			httpConn.connect();
		return httpConn.getInputStream();
	}

	@Override
	public void close() throws IOException {
		httpConn.disconnect();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (!connect)
			httpConn.connect();
		return httpConn.getOutputStream();
	}
	@Override
	public int getLength() { return httpConn.getContentLength(); }

	public String getHost() {
		return url.getHost();
	}
	public int getPort() {
		// URL.getPort returns -1 when the URL names no explicit port.
		return url.getPort();
	}
	public String getType() {
		return httpConn.getContentType();
	}
	public String getEncoding() {
		return httpConn.getContentEncoding();
	}
}
